package com.pelberix.bsjwifi.update;

import java.io.InputStream;
import java.util.HashMap;

/** SKELETON (bsj-cloud owns it): reads the version description file. */
public class UpDateTool {
    public static HashMap<String, String> parse(InputStream in) {
        return new HashMap<>();
    }
}
