/*
 * Holds the settings of one distribution: a title, welcome, license and finish texts, each with
 * its own include flag, license code options, and a list of groups. It implements Serializable, so
 * one instance can be written and read back whole. String fields start as null until clear() or a
 * setter assigns them.
 */
package dk.jw.iinstall.common;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Distribution main object.
 */
public class DistObject implements Serializable {

	/**
	 * Values for licenseCodeType; clear() resets the type to LICTYPEHEX (0).
	 */
	public static final int LICTYPEHEX = 0;
	public static final int LICTYPEDEC = 1;
	public static final int LICTYPECHAR = 2;
	
	/**
	 * Kept fixed so instances serialized earlier still deserialize; changing the fields can still
	 * break reading them.
	 */
	private static final long serialVersionUID = 1L;
	private String distTitle;
	private String welcomeText;
	private String licenseAgreementText;
	private String finishText;
	private boolean includeWelcomeText;
	private boolean includeLicenseAgreementText;
	private boolean includeFinishText;
	private boolean askForLicenseCode;
	private boolean installUsingSpecificUserProfile;
	private boolean mustHaveSpecificAuth;
	private int licenseCodeLen;
	private String licenseCodeProgram;
	private int licenseCodeType;
	/**
	 * Public and never reassigned, so callers reach the list directly, and clear() empties this
	 * same list in place rather than making a new one.
	 */
	public ArrayList groupList = new ArrayList();

	/**
	 * Clear DistObject
	 */
	public void clear(){
		// Strings reset to empty rather than null, so getters called after clear() return ""
		// instead of null.
		distTitle = "";
		welcomeText = "";
		licenseAgreementText = "";
		finishText = "";
		includeWelcomeText = false;
		includeLicenseAgreementText = false;
		includeFinishText = false;
		askForLicenseCode = false;
		installUsingSpecificUserProfile = false;
		mustHaveSpecificAuth = false;
		licenseCodeLen = 0;
		licenseCodeProgram = "";
		licenseCodeType = LICTYPEHEX;
		groupList.clear();
	}
	
	public String getDistTitle() {
		return distTitle;
	}
	
	public void setDispTitle(String distTitle) {
		this.distTitle = distTitle;
	}
	
	public String getWelcomeText() {
		return welcomeText;
	}
	
	public void setWelcomeText(String welcomeText) {
		this.welcomeText = welcomeText;
	}
	
	public String getLicenseAgreementText() {
		return licenseAgreementText;
	}
	
	public void setLicenseAgreementText(String licenseAgreementText) {
		this.licenseAgreementText = licenseAgreementText;
	}
	
	public String getFinishText() {
		return finishText;
	}
	
	public void setFinishText(String finishText) {
		this.finishText = finishText;
	}
	
	public boolean isIncludeWelcomeText() {
		return includeWelcomeText;
	}
	
	public void setIncludeWelcomeText(boolean includeWelcomeText) {
		this.includeWelcomeText = includeWelcomeText;
	}
	
	public boolean isIncludeLicenseAgreementText() {
		return includeLicenseAgreementText;
	}
	
	public void setIncludeLicenseAgreementText(boolean includeLicenseAgreementText) {
		this.includeLicenseAgreementText = includeLicenseAgreementText;
	}
	
	public boolean isIncludeFinishText() {
		return includeFinishText;
	}
	
	public void setIncludeFinishText(boolean includeFinishText) {
		this.includeFinishText = includeFinishText;
	}
	
	public boolean isAskForLicenseCode() {
		return askForLicenseCode;
	}
	
	public void setAskForLicenseCode(boolean askForLicenseCode) {
		this.askForLicenseCode = askForLicenseCode;
	}
	
	public boolean isInstallUsingSpecificUserProfile() {
		return installUsingSpecificUserProfile;
	}
	
	public void setInstallUsingSpecificUserProfile(boolean installUsingSpecificUserProfile) {
		this.installUsingSpecificUserProfile = installUsingSpecificUserProfile;
	}
	
	public boolean isMustHaveSpecificAuth() {
		return mustHaveSpecificAuth;
	}
	
	public void setMustHaveSpecificAuth(boolean mustHaveSpecificAuth) {
		this.mustHaveSpecificAuth = mustHaveSpecificAuth;
	}
	
	public int getLicenseCodeLen() {
		return licenseCodeLen;
	}
	
	public void setLicenseCodeLen(int licenseCodeLen) {
		this.licenseCodeLen = licenseCodeLen;
	}
	
	public String getLicenseCodeProgram() {
		return licenseCodeProgram;
	}
	
	public void setLicenseCodeProgram(String licenseCodeProgram) {
		this.licenseCodeProgram = licenseCodeProgram;
	}
	
	public int getLicenseCodeType() {
		return licenseCodeType;
	}
	
	public void setLicenseCodeType(int licenseCodeType) {
		this.licenseCodeType = licenseCodeType;
	}
	
}
