/*
 * Stand-in for NetEase UniSDK's ShareInfo: what the game asks to share. The getters and obj2JsonStr are what the
 * channel code calls; the setters let a game (or a test) fill one in.
 */
package com.netease.ntunisdk.base;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareInfo {
	private String type;
	private int shareChannel;
	private String title;
	private String text;
	private String link;
	private String image;
	private String toUser;

	public static String obj2JsonStr(ShareInfo info) {
		JSONObject json = new JSONObject();
		try {
			json.put("type", info.type);
			json.put("shareChannel", info.shareChannel);
			json.put("title", info.title);
			json.put("text", info.text);
			json.put("link", info.link);
			json.put("image", info.image);
			json.put("toUser", info.toUser);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getShareChannel() {
		return shareChannel;
	}

	public void setShareChannel(int shareChannel) {
		this.shareChannel = shareChannel;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getToUser() {
		return toUser;
	}

	public void setToUser(String toUser) {
		this.toUser = toUser;
	}
}
