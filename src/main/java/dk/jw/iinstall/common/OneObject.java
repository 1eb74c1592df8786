/*
 * Describes one object in a group: a folder or file path, an optional other name to install it
 * under, a choice of what to do when the target exists, and a flag for creating the target folder.
 * The int fields take the constants declared here, and toString turns them into a short one-line
 * label.
 */
package dk.jw.iinstall.common;

import java.io.File;
import java.io.Serializable;

/**
 * One object in group.
 */
public class OneObject implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Type and exists-option codes; the codes count from zero within each set, so the same value
	 * appears in more than one set.
	 */
	public static final int IFSFOLDER = 0;
	public static final int IFSFILE = 1;
	public static final int IFSFOLDERRECUR = 0;
	public static final int IFSFOLDERNORECUR = 1;
	public static final int IFSEXISTSTOP = 0;
	public static final int IFSEXISTCHANGENAME = 1;
	public static final int IFSEXISTOVERWRITE = 2;

	private int objType;
	private String objPath;
	private boolean objInstallAltPath;
	private String objInstallPathName;
	private int objExistOpt;
	private boolean objCreateTargetFlr;

	public boolean isObjCreateTargetFlr() {
		return objCreateTargetFlr;
	}
	
	public void setObjCreateTargetFlr(boolean objCreateTargetFlr) {
		this.objCreateTargetFlr = objCreateTargetFlr;
	}
	
	public OneObject(int objType, String objPath, boolean objInstallAltPath, String objInstallPathName, int objExistOpt, boolean objCreateTargetFlr ) {
		
		this.objType = objType;
		this.objPath = objPath;
		this.objInstallAltPath = objInstallAltPath;
		this.objInstallPathName = objInstallPathName;
		this.objExistOpt = objExistOpt;
		this.objCreateTargetFlr = objCreateTargetFlr;
		
	}
	
	public int getObjType() {
		return objType;
	}
	
	public void setObjType(int objType) {
		this.objType = objType;
	}
	
	public String getObjPath() {
		// An empty path is returned as is; any other path without a leading slash gains one and is
		// stored back, e.g. "lib/a.jar" becomes "/lib/a.jar".
		if(!objPath.isEmpty()) {
			if(!objPath.startsWith("/")) {
				objPath = "/"+objPath;
			}
		}
		return objPath;
	}
	
	public void setObjPath(String objPath) {
		this.objPath = objPath;
	}
	
	public boolean isObjInstallAltPath() {
		return objInstallAltPath;
	}
	
	public void setObjInstallAltPath(boolean objInstallAltPath) {
		this.objInstallAltPath = objInstallAltPath;
	}
	
	public String getObjInstallPathName() {
		return objInstallPathName;
	}
	
	public void setObjInstallPathName(String objInstallPathName) {
		this.objInstallPathName = objInstallPathName;
	}
	
	public int getObjExistOpt() {
		return objExistOpt;
	}
	
	public void setObjExistOpt(int objExistOpt) {
		this.objExistOpt = objExistOpt;
	}

	public String toString(){
		String retstring;
		
		if(objType==IFSFOLDER){
			retstring = "[=]";
		} else if (objType==IFSFILE){
			retstring = "[-]";
		} else {
			retstring = "[?]";			
		}
		// Reads the field directly, so a path never passed through getObjPath may lack its leading
		// slash; slashes become the platform separator.
		retstring += " "+objPath.replace("/", File.separator);
		// An objExistOpt outside the three codes adds nothing to the label.
		switch(objExistOpt){
		case IFSEXISTSTOP:
			retstring += ", Exists: Stop";
			break;
		case IFSEXISTCHANGENAME:
			retstring += ", Exists: Rename";
			break;
		case IFSEXISTOVERWRITE:
			retstring += ", Exists: Overwrite";
			break;
		}
		// Example: a file at "lib/a.jar" with overwrite and install name "b.jar", on Windows,
		// gives "[-] lib\a.jar, Exists: Overwrite, Inst.name: b.jar".
		if(objInstallAltPath){
			retstring += ", Inst.name: "+objInstallPathName;
		}
		
		return retstring;
	}
	
}
