/*
 * Holder of one cloud disk type's id, name, logo and descriptor text; each setter stores its
 * argument unchanged, so null or empty values pass through.
 */
package com.ralnoria.pcs;

// one cloud disk that the system offers (PCSKeyManager.RequestGetSystemCloudDiskList)
public class CloudDiskType {
	public String typeDiscriptor;
	public int typeID;
	public String typeName;
	public String typeLogo;

	public void setTypeDiscriptor(String typeDiscriptor) {
		this.typeDiscriptor = typeDiscriptor;
	}

	public void setTypeID(int typeID) {
		this.typeID = typeID;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public void setTypeLogo(String typeLogo) {
		this.typeLogo = typeLogo;
	}
}
