/*
 * Pass-through hooks that AsyncResponseHandler calls while handling a reply; subclasses override
 * them to rewrite the body, adjust the parsed result or observe errors.
 */
package com.welvinor.network;

import com.welvinor.slauncher.android.lang.Error;

public class ResponseFilter
{
    public ResponseFilter()
    {
    }

    public void filterResult(DataResult result, String tag)
    {
    }

    public void filterError(Error error, String result, String tag)
    {
    }

	public String filterResponse(String result, String tag)
	{
		return result;
	}

}
