/*
 * Describes one third-party project on the licence screen: its name, description, version,
 * developers, URL, year, dependency string and licences. LicenseView fills a list of these from a
 * JSON asset through Gson, and LicenseAdapter hands one to LicenseViewHolder for each row.
 */
package org.eu.thedoc.basemodule.screens.oss;

import androidx.annotation.Keep;

import java.util.List;

@Keep
class Entry {
    /**
     * Without SerializedName, Gson matches each field to the JSON key of the same name, such as
     * "project" or "developers".
     */
    private String project;
    private String description;
    private String version;
    private List<String> developers;
    private String url;
    private String year;
    private List<LicenseSubEntry> licenses;
    private String dependency;

    /**
     * Lists are stored by reference rather than copied, so the caller and this entry share them.
     */
    public Entry(String project, String description, String version, List<String> developers, String url, String year, List<LicenseSubEntry> licenses, String dependency) {
        this.project = project;
        this.description = description;
        this.version = version;
        this.developers = developers;
        this.url = url;
        this.year = year;
        this.licenses = licenses;
        this.dependency = dependency;
    }

    /**
     * Any getter returns null when its key was absent from the JSON.
     */
    public String getDependency() {
        return dependency;
    }

    public String getDescription() {
        return description;
    }

    public List<String> getDevelopers() {
        return developers;
    }

    public List<LicenseSubEntry> getLicenses() {
        return licenses;
    }

    public String getProject() {
        return project;
    }

    public String getUrl() {
        return url;
    }

    public String getVersion() {
        return version;
    }

    public String getYear() {
        return year;
    }

    public void setDependency(String dependency) {
        this.dependency = dependency;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDevelopers(List<String> developers) {
        this.developers = developers;
    }

    public void setLicenses(List<LicenseSubEntry> licenses) {
        this.licenses = licenses;
    }

    public void setProject(String project) {
        this.project = project;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setYear(String year) {
        this.year = year;
    }

    @Keep
    public static class LicenseSubEntry {
        private String license;
        /**
         * Maps this field to the JSON key "license_url", while license keeps its own name as its
         * key.
         */
        @com.google.gson.annotations.SerializedName("license_url")
        private String licenseUrl;

        public LicenseSubEntry(String license, String licenseUrl) {
            this.license = license;
            this.licenseUrl = licenseUrl;
        }

        public String getLicense() {
            return license;
        }

        public String getLicenseUrl() {
            return licenseUrl;
        }

        public void setLicense(String license) {
            this.license = license;
        }

        public void setLicenseUrl(String licenseUrl) {
            this.licenseUrl = licenseUrl;
        }
    }


}
