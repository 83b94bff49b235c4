/*
 * Holds one menu category, with its id, name, parent, order, icon URL and heading flag. It is
 * built from JSON, from a Parcel, from a name alone or empty. Parcel reading and writing share one
 * fixed field order.
 */
package com.weldara.speedglue.beans;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Category implements Parcelable {
	private int _id;
	private String _name;
	private int _parentId;
	private int _categoryOrder;
	private String _iconUrl;
	/**
	 * Stored as an int; isHeading treats only the value 1 as a heading.
	 */
	private int _isHeading;

	public Category() {
	}

	public Category(String name) {
		_name = name;
	}

	public Category(JSONObject json) throws JSONException {
		// Id and Name are required: getInt and getString throw JSONException when either is
		// absent.
		_id = json.getInt("Id");
		_name = json.getString("Name");
		_parentId = json.optInt("ParentId");
		_categoryOrder = json.optInt("CategoryOrder");
		// optString yields an empty string for a missing key and the text "null" for a JSON null,
		// the two values the adapters treat as no icon. Missing numbers become 0.
		_iconUrl = json.optString("IconUrl");
		_isHeading = json.optInt("isHeading");
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; changing one side alone
	 * misaligns every later field.
	 */
	public Category(Parcel in) {
		_id = in.readInt();
		_name = in.readString();
		_parentId = in.readInt();
		_categoryOrder = in.readInt();
		_iconUrl = in.readString();
		_isHeading = in.readInt();
		
	}

	public void setId(int id) {
		_id = id;
	}

	public int getId() {
		return this._id;
	}

	public void setName(String name) {
		_name = name;
	}

	public String getName() {
		return _name;
	}

	public void setParentId(int parentId) {
		_parentId = parentId;
	}

	public Integer getParentId() {
		return _parentId;
	}

	public Integer getCategoryOrder() {
		return _categoryOrder;
	}

	public void setCategoryOrder(int order) {
		_categoryOrder = order;
	}

	public void setIconUrl(String iconUrl) {
		_iconUrl = iconUrl;
	}

	public String getIconUrl() {
		return _iconUrl;
	}

	public Integer getIsHeading() {
		return _isHeading;
	}

	public boolean isHeading() {
		return _isHeading == 1;
	}

	
	
	public void setIsHeading(int isHeading) {
		_isHeading = isHeading;
	}

	@Override
	public String toString() {
		return "Category [_id=" + _id + ", _name=" + _name + ", _parentId="
				+ _parentId + ", _categoryOrder= " + _categoryOrder
				+ ", _iconUrl= " + _iconUrl + ", _isHeading= " + _isHeading + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(_id);
		dest.writeString(_name);
		dest.writeInt(_parentId);
		dest.writeInt(_categoryOrder);
		dest.writeString(_iconUrl);
		dest.writeInt(_isHeading);
		
	}

	public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {
		public Category createFromParcel(Parcel in) {
			return new Category(in);
		}

		public Category[] newArray(int size) {
			return new Category[size];
		}
	};

}
