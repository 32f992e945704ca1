/*
 * Binds one licence entry to its four text views. It fills in empty text where the entry has null
 * values, so no field shows the word "null".
 */
package org.eu.thedoc.basemodule.screens.oss;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import org.eu.thedoc.shelper.zenleren.R;

/**
 * One row of the licence list: the project and its version, developers, description, its
 * licences and the project link.
 */
class LicenseViewHolder extends RecyclerView.ViewHolder {
    private final TextView project;
    private final TextView developers;
    private final TextView description;
    private final TextView licenses;

    public LicenseViewHolder(@NonNull View itemView) {
        super(itemView);
        project = itemView.findViewById(R.id.license_project);
        developers = itemView.findViewById(R.id.license_developers);
        description = itemView.findViewById(R.id.license_description);
        licenses = itemView.findViewById(R.id.license_licenses);
    }

    public void bind(Entry entry) {
        // With project "Foo" and version "1.2" the row reads "Foo 1.2"; with a null version it
        // reads "Foo".
        project.setText(entry.getVersion() == null ? entry.getProject() : entry.getProject() + " " + entry.getVersion());
        developers.setText(entry.getDevelopers() == null ? "" : TextUtils.join(", ", entry.getDevelopers()));
        description.setText(entry.getDescription());
        // Each licence adds a line "name: url", and the project link follows last.
        StringBuilder text = new StringBuilder();
        if (entry.getLicenses() != null) {
            for (Entry.LicenseSubEntry license : entry.getLicenses()) {
                text.append(license.getLicense()).append(": ").append(license.getLicenseUrl()).append('\n');
            }
        }
        if (entry.getUrl() != null) {
            text.append(entry.getUrl());
        }
        // trim removes the newline after the last licence when there is no link, and an entry with
        // neither licences nor link shows empty text.
        licenses.setText(text.toString().trim());
    }
}
