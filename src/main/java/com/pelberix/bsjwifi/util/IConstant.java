package com.pelberix.bsjwifi.util;

/**
 * Folders, broadcast and preference names that the player and the AVI to MP4 service share.
 */
public interface IConstant {
    /** Downloaded recordings, under external storage. */
    String VIDEO_DIR = "/chainway/168cardev/video";
    /** MP4 files converted from them, under external storage. */
    String MP4_DIR = "/chainway/168cardev/mp4/";
    /** Sent by EncodeAVIToMP4Service each time one file is converted. */
    String ACTION_ENCODING_SUCCESS = "action_encording_success";
    /** Time in ms at which the service began the file it is converting. */
    String KEY_ENCODE_START = "time_updata_sucess";
}
