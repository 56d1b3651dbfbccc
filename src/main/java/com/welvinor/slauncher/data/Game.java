/*
 * Parses game JSON into public fields, keeps download links per platform, and launches a game's
 * app, store page or web page. Static caches index parsed games both by string id and by numeric
 * gameid. putCache fills both indexes from a parsed list and each getCache reads one of them, so a
 * lookup finds a game only after a list containing it has been cached.
 */
package com.welvinor.slauncher.data;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.SparseArray;

import com.welvinor.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class  Game{
	public static enum Field {
		id, gameid, name, icon,photo, video, type,
		dpublish, categories, desc, story, publisher,nplayer,
		link_download,  		
	};
	
	public String id;
	public int gameid;
	public String name;	
	public String icon;
	public String photo;
	public String video;
	public String type;
	public int dpublish;
	public String publisher;
	public String desc;
	public String story;
	public int nplayer;
	public String categories;
	/**
	 * Maps a platform key such as "android" or "web" to a URL; setFromJson replaces it with a new
	 * map each time.
	 */
	public Map links;
	public ArrayList servers;		
	
	
	public static Game createFromJson(JSONObject json){
		Game res = new Game();
		res.setFromJson(json);
		return res;
	}
	public static ArrayList createArrayFromJson(Object array){
		ArrayList result = null;
		try {
			if (array instanceof JSONArray ){
				JSONArray jar = (JSONArray) array;
				result = new ArrayList();
				for (int i = 0; i < jar.length(); i++) {
					JSONObject json = jar.getJSONObject(i);
					Game d = new Game();
					d.setFromJson(json);
					result.add(d);			
				}
			}
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		return result;
	}
	/**
	 * A null platform defaults to "android"; returns null when no links were parsed or the key is
	 * absent.
	 */
	public String getLink(String platform){
		if (links ==null) return null;
		if (platform==null) platform = "android";
		return (String) links.get(platform);
	}
	/**
	 * True only when an android link exists and the package that StringUtils.getPackageName
	 * derives from it is not installed.
	 */
	public boolean installable(Context cx){
		String url = getLink("android");
		return url!= null&&!StringUtils.isAppInstalled(cx, StringUtils.getPackageName(url));
	}
	
	/**
	 * Prefers the android link, opening the installed app or else asking StringUtils.openMarket;
	 * with no android link it views the web link through an ACTION_VIEW intent, and returns false
	 * when neither link is present.
	 */
	public boolean openLink(Context cx){	
		String url = getLink("android");
		if (StringUtils.isEmpty(url)){
			url = getLink("web");
			if (StringUtils.isEmpty(url)) return false;
			cx.startActivity(new Intent( Intent.ACTION_VIEW, Uri.parse(url)));
			return true;
		}
		
		String packageName = StringUtils.getPackageName(url);
		boolean bret;		
		if (StringUtils.isAppInstalled(cx, packageName)) {			
				StringUtils.openApp(cx, packageName );
				bret = true;
	    } else {
				bret = StringUtils.openMarket(cx, packageName);			
	    } 
		return bret;
	}
	
	public void setFromJson(JSONObject json){		
		id = json.optString(Field.id.name());
		gameid = json.optInt(Field.gameid.name());
		name = json.optString(Field.name.name());
		icon = json.optString(Field.icon.name());
		photo = json.optString(Field.photo.name());
		type = json.optString(Field.type.name());
		video = json.optString(Field.video.name());
		categories = json.optString(Field.categories.name());
		// link_download is either an object of platform to URL or a single string stored as the
		// "web" link.
		Object link = json.opt(Field.link_download.name());
		links = new HashMap();
		if (link instanceof JSONObject){
			JSONObject sv = (JSONObject) link;
			for (Iterator i = sv.keys(); i.hasNext();){
				String key = (String) i.next();
				String val = sv.optString(key);
				links.put(key, val);
			}		
		} else if (link instanceof String) links.put("web", (String) link);
		// Read after link_download, so a string link_web overwrites a web link taken from it:
		// link_download "a" and link_web "b" leave "web" mapped to "b".
		link = json.opt("link_web");		
		if (link instanceof String) links.put("web", (String) link);
		desc = json.optString(Field.desc.name());
		story = json.optString(Field.story.name());
		dpublish = json.optInt(Field.dpublish.name());
		publisher = json.optString(Field.publisher.name());	
		nplayer = json.optInt(Field.nplayer.name());	
	}
	
	/**
	 * Shared by all callers; gameCache keys games by string id, mapGames by int gameid.
	 */
	public static MemoryMap gameCache = new  MemoryMap();
	public static SparseArray mapGames = new SparseArray();
	public static String curGameId;
	
	public static Game curGame;
	public static void putCache(List l){
		if (l==null) return;
		// Each element must be a Game or the cast throws ClassCastException; a later game with the
		// same id or gameid replaces the earlier one in that index.
		for (int i=0;i<l.size();i++){
			Game g = (Game) l.get(i);
			gameCache.put(g.id, g);
			mapGames.put(g.gameid, g);
		}
	}
	public static Game getCache(int id){
		return (Game) mapGames.get(id);
	}
	
	public static Game getCache(String id){
		if (gameCache!=null)
			return (Game) gameCache.get(id);
		return null;
	}
}
