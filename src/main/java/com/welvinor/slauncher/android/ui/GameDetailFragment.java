/*
 * Shows the details of the game whose id is in Game.curGameId, read from Game's cache when the
 * view is created. It builds an escaped HTML header with image, name, publisher, date and
 * description. If the cached game already has a story and a "web" link, the sanitized story is
 * appended at once. Otherwise only the header is shown and details are requested;
 * GameDetailCallback, ShowStoryRunnable and GameDetailHandler later fill in the story and the
 * button text. The install button opens the game's link.
 */
package com.welvinor.slauncher.android.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.welvinor.slauncher.R;
import com.welvinor.slauncher.android.social.Connection;
import com.welvinor.slauncher.data.Game;
import com.welvinor.util.StringUtils;

import java.util.Locale;

import org.jsoup.Jsoup;
import org.jsoup.safety.Whitelist;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class GameDetailFragment extends Fragment implements View.OnClickListener
{
    Activity activity;
    /**
     * Replaced by GameDetailCallback with the fetched game once details arrive.
     */
    Game game = null;
    /**
     * Header HTML kept after onCreateView so ShowStoryRunnable can append the fetched story to it.
     */
    String html;
    WebView webView;
    Button installButton;
    TextView titleView;
    /**
     * Created in onCreate, before onCreateView can start a request whose callback posts to it.
     */
    Handler handler;

    public GameDetailFragment()
    {
    }

    /**
     * String.valueOf turns a null field into the text "null" instead of throwing, and htmlEncode
     * escapes markup characters, so "A&B" becomes "A&amp;B".
     */
    private static String escape(Object value)
    {
        return TextUtils.htmlEncode(String.valueOf(value));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    }

    @Override
    public void onClick(View v)
    {
        // The listener is registered only when a cached game was found, and the callback only ever
        // replaces game with a non-null value.
        game.openLink(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        activity = getActivity();

        handler = new GameDetailHandler(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        ViewGroup vg = (ViewGroup)inflater.inflate(R.layout.sgame_game_detail, container, false);

        webView = (WebView)vg.findViewById(R.id.webDetail);
        installButton = (Button)vg.findViewById(R.id.btn_game_install);
        titleView = (TextView)vg.findViewById(R.id.txt_game_title);
        // With no cached game, the empty layout is returned and no request is made.
        game = Game.getCache(Game.curGameId);

        if (game != null)
        {
            installButton.setOnClickListener(this);
            titleView.setText(game.name);
            installButton.setText(game.installable(activity)?"Install":"Play");

            webView.getSettings().setBuiltInZoomControls(true);
            // Zoom controls are hidden only where StringUtils reports that the setting is
            // available.
            if (StringUtils.canHideZoomControls())
            {
                webView.getSettings().setDisplayZoomControls(false);
            }

            // The header image is the icon when photo is empty and the photo otherwise; the rest
            // of the template is identical.
            if ( StringUtils.isEmpty(game.photo) )
                html = String.format(Locale.US,
                        "<img src=\"%s\" align=\"middle\" style=\"height:64px;\" /><br />" +
                                "<span id=\"title\" style=\"font-size:Large;font-weight:bold;\">%s</span> <br />" +
                                "<span id=\"time\" style=\"font-size:Medium;\">Publisher:%s, Date:%s</span> <br />" +
                                "<span id=\"desc\" style=\"font-size:Medium;font-weight:bold;\">%s</span><br />",
                        escape(game.icon),
                        escape(game.name),
                        escape(game.publisher),
                        escape(StringUtils.formatDate(game.dpublish, "yyyy-MM-dd")),
                        escape(game.desc)
                );
            else
                html = String.format(Locale.US,
                        "<img src=\"%s\" align=\"middle\" style=\"height:64px;\" /><br />" +
                                "<span id=\"title\" style=\"font-size:Large;font-weight:bold;\">%s</span> <br />" +
                                "<span id=\"time\" style=\"font-size:Medium;\">Publisher:%s, Date:%s</span> <br />" +
                                "<span id=\"desc\" style=\"font-size:Medium;font-weight:bold;\">%s</span><br />",
                        escape(game.photo),
                        escape(game.name),
                        escape(game.publisher),
                        escape(StringUtils.formatDate(game.dpublish, "yyyy-MM-dd")),
                        escape(game.desc)
                );

            // Both the story and a "web" link must be present to skip the fetch; if either is
            // missing, details are requested again.
            if ( !StringUtils.isEmpty(game.story) &&
                 !StringUtils.isEmpty(game.getLink("web"))) //story and web link already loaded
            {
                // Header fields are escaped, while the story is allowed markup but filtered
                // through Jsoup's relaxed whitelist.
                webView.loadDataWithBaseURL("", html + Jsoup.clean(game.story, Whitelist.relaxed()), "text/html", "UTF-8", "");
            }
            else
            {
                webView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
                // The header-only page stays visible until the callback reloads the web view with
                // the story.
                Connection.GetGameDetail(game.id, new GameDetailCallback(this));
            }
        }

        return vg;
    }
}
