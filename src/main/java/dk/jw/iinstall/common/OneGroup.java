/*
 * Names one group and keeps its objects in objlist, which addOneObject fills with a new OneObject
 * built from its arguments.
 */
package dk.jw.iinstall.common;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One group section.
 */
public class OneGroup implements Serializable {

	private static final long serialVersionUID = 1L;
	private String groupName;
	public ArrayList objlist = new ArrayList();
	
	/**
	 * Add one object to group
	 */
	public void addOneObject(int objType, String objPath, boolean objInstallAltPath, String objInstallPathName, int objExistOpt, boolean objCreateTargetFlr ){
		// Appends to the end, so objects stay in the order they were added.
		objlist.add(new OneObject(objType, objPath, objInstallAltPath, objInstallPathName, objExistOpt, objCreateTargetFlr));
	}
	
	public String getGroupName() {
		return groupName;
	}
	
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	
}
