/*
 * Plain holder for one favourites row, with a getter and a setter per field;
 * MyExpandableListAdapter shows typeName for groups and objectName for items.
 */
package com.garnorio.business;

/**
 * A favourites row: a group (typeId, typeName) or a kept item (typeId, objectId, objectName).
 */
public class CollectModel {

	/**
	 * An int, like the autoincrement key that both favourites tables declare; it is 0 until set.
	 */
	private int id;
	private String typeId;
	private String typeName;
	private String objectId;
	private String objectName;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public String getObjectName() {
		return objectName;
	}

	public void setObjectName(String objectName) {
		this.objectName = objectName;
	}
}
