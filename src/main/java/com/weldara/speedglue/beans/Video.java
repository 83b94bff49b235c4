/*
 * Holds one video's metadata, built either from a JSON object plus a caller-supplied list of
 * category ids or from a Parcel. Counts, dates and URLs are kept as strings exactly as received,
 * and duration is kept in whole seconds. The Parcel constructor reads twelve strings, then the
 * duration, then the category list.
 */
package com.weldara.speedglue.beans;

import android.os.Parcel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Video implements Serializable {

	private static final long serialVersionUID = 1L;

	private String _id;
	private String _channelId;
	private String _playlist;
	private String _title;
	private String _description;
	private String _thumb;
	private String _viewCount;
	private String _likeCount;
	private String _dislikeCount;
	private String _publishedAt;
	private String _channelTitle;
	private String _channelLogo;
	
	/**
	 * Starts empty for the no-argument and Parcel constructors; the JSON constructor replaces it
	 * with the caller's list.
	 */
	private List<Integer> _categories = new ArrayList<Integer>();
	/**
	 * Length in seconds, exposed through getDurationSec and formatted as minutes and seconds by
	 * the list adapter.
	 */
	private int _duration;

	public Video() {}
	
	public Video(Parcel in) {
		_id = in.readString();
		_channelId = in.readString();
		_playlist= in.readString();
		_title= in.readString();
		_description= in.readString();
		_thumb= in.readString();
		_viewCount= in.readString();
		_likeCount= in.readString();
		_dislikeCount= in.readString();
		_publishedAt= in.readString();
		_channelTitle = in.readString();
		_channelLogo = in.readString();
		_duration = in.readInt();
		// readList appends into the already created empty list, using the Integer class loader for
		// its elements.
		in.readList(_categories, Integer.class.getClassLoader());
	}
	
	/**
	 * Every key is required: getString or getInt throws JSONException when any key is missing, so
	 * one bad entry fails the whole object. Category ids are not read from JSON but taken from the
	 * argument.
	 */
	public Video(JSONObject json, List<Integer> categories) throws JSONException {
		_id = json.getString("ID");
		_channelId = json.getString("ChannelID");
		_playlist = json.getString("Playlist");
		_title = json.getString("Title");
		_description = json.getString("Description"); 
		_thumb = json.getString("Thumb");
		_viewCount = json.getString("ViewCount");
		_likeCount = json.getString("LikeCount");
		_dislikeCount = json.getString("DislikeCount");
		_publishedAt = json.getString("PublishedAt");
		_channelLogo = json.getString("ChannelLogo");
		_channelTitle = json.getString("ChannelTitle"); 
		_duration = json.getInt("DurationSec");
		// The list is stored as passed, not copied, so later changes by the caller show through
		// getCategories.
		_categories = categories;
	}
	
	public String getId() {
		return _id;
	}

	public void setId(String id) {
		this._id = id;
	}
	
	public String getChannelId() {
		return _channelId;
	}

	public void setChannelId(String channelId) {
		this._channelId = channelId;
	}
	
	public String getPlaylist() {
		return _playlist;
	}

	public void setPlaylist(String playlist) {
		this._playlist = playlist;
	}
	
	public String getTitle() {
		return _title;
	}

	public void setTitle(String title) {
		this._title = title;
	}
	
	public String getDescription() {
		return _description;
	}

	public void setDescription(String description) {
		this._description = description;
	}
	
	public String getThumb() {
		return _thumb;
	}

	public void setThumb(String thumb) {
		this._thumb = thumb;
	}
	
	public String getViewCount() {
		return _viewCount;
	}

	public void setViewCount(String viewCount) {
		this._viewCount = viewCount;
	}
	
	public String getLikeCount() {
		return _likeCount;
	}

	public void setLikeCount(String likeCount) {
		this._likeCount = likeCount;
	}
	
	public String getDislikeCount() {
		return _dislikeCount;
	}

	public void setDislikeCount(String dislikeCount) {
		this._dislikeCount = dislikeCount;
	}
	
	public String getPublishedAt() {
		return _publishedAt;
	}

	public void setPublishedAt(String publishedAt) {
		this._publishedAt = publishedAt;
	}
	
	/**
	 * Returns the stored list itself, so callers that modify it change this video's categories.
	 */
	public List<Integer> getCategories() {
		return _categories;
	}
	
	public void setCategories(List<Integer> categories) {
		_categories = categories;
	}
	
	public int getDurationSec() {
		return _duration;
	}
	public void setDurationSec(int sec) {
		_duration = sec;
	}

	public String getChannelLogo() {
		return _channelLogo;
	}

	public void setChannelLogo(String logo) {
		_channelLogo = logo;
	}
	
	public String getChannelTitle() {
		return _channelTitle;
	}
	public void setChannelTitle(String title) {
		_channelTitle = title;
	}
	
}
