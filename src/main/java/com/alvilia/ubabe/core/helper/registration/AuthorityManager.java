/*
 * Process-wide holder of backend configuration, created eagerly and reached through getInstance.
 * The list fields are final so that readers holding a reference see refills done in place, while
 * relations and tip are replaced by assignment.
 */
package com.alvilia.ubabe.core.helper.registration;

import java.util.ArrayList;
import java.util.List;

public class AuthorityManager {
    public int lessonType;

    public final List<String> tags = new ArrayList<>();

    public String title;

    public String subtitle;

    public String description;

    public String schema;
    public String image;

    public final List<AuthorityModels.AuthorityOption> authorityOptions = new ArrayList<>();

    public List<String> relations;

    public String tip;

    public final List<ImageItem> qaImages = new ArrayList<>();

    public String url;

    public static AuthorityManager getInstance() {
        return INSTANCE;
    }

    private static final AuthorityManager INSTANCE = new AuthorityManager();

}
