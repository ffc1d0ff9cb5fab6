/*
 * Describes a game offered for download. Fields have getters only, so nothing in the class changes
 * an instance once it is filled.
 */
package com.belnonex.gameguider.model;

/** A promoted game. */
public class AppInfo {

    private int gid;
    private String name;
    private String packagename;
    private String description;
    private String theme;
    /**
     * Stored as text here, unlike the int type codes of Adv and Article.
     */
    private String type;
    /** Size of the download in MB. */
    private float size;
    /** Name of the downloaded file, also the download's tag. */
    private String filename;
    /** Address of the game's install file. */
    private String downloadurl;
    private int versioncode;
    /**
     * The logo and background pictures; each becomes an address through one of Pic's size
     * variants.
     */
    private Pic logopic;
    private Pic backgroundpic;

    public int getGid() {
        return gid;
    }

    public String getName() {
        return name;
    }

    public String getPackagename() {
        return packagename;
    }

    public String getDescription() {
        return description;
    }

    public String getTheme() {
        return theme;
    }

    public String getType() {
        return type;
    }

    public float getSize() {
        return size;
    }

    /**
     * The getter is named getFileName while the field is filename.
     */
    public String getFileName() {
        return filename;
    }

    public String getDownloadurl() {
        return downloadurl;
    }

    public int getVersioncode() {
        return versioncode;
    }

    public Pic getLogopic() {
        return logopic;
    }

    public Pic getBackgroundpic() {
        return backgroundpic;
    }
}
