/*
 * Holds string constants for building REST request addresses: per-environment host values (ALPHA,
 * DEV, BETA, RELEASE) for several services, a root URL template, version strings and path segment
 * names. A caller picks one host constant, substitutes it into ROOT_URL, then appends segments
 * such as the prefixes below. Interface fields are implicitly public static final, and these are
 * compile-time constants. The Java compiler therefore inlines them into each class that reads
 * them, so changing a value means recompiling those classes.
 */
package com.zenvotra.common.http.api;

public interface RESTConfig {

    public static final String BETA_UC_ADDR = "testuc.sample-cloud.example";
    public static final String BETA_ESCHOOL_ADDR = "testeschool.sample-cloud.example";
    public static final String BETA_ASKFOR_ADDR = "testbpm.sample-cloud.example";
    public static final String BETA_CS_ADDR = "testcs.sample-cloud.example";

    public static final String BETA_VEDU_ADDR = "testelnapi.sample-cloud.example";
    public static final String RELEASE_VEDU_ADDR = "neweln.sample-cloud.example";
    public static final String BETA_ZONE_ADDR = "testsday.sample-cloud.example";
    public static final String RELEASE_ZONE_ADDR = "sday.sample-cloud.example";

    public static final String URL_VERSION = "v0.1";
    public static final String URL_VERSION_2 = "v0.2";
    public static final String RELEASE_UC_ADDR = "uc.sample-cloud.example";
    public static final String RELEASE_ESCHOOL_ADDR = "eschool.sample-cloud.example";
    public static final String RELEASE_ASKFOR_ADDR = "bpm.sample-cloud.example";
    public static final String RELEASE_CS_ADDR = "cs.sample-cloud.example";

    /**
     * Unlike the BETA and RELEASE hosts, the ALPHA and DEV values carry an explicit port after the
     * colon. ROOT_URL accepts either form because its placeholder takes the whole host-and-port
     * text.
     */
    public static final String ALPHA_UC_ADDR = "192.168.1.100:8081";
    public static final String ALPHA_ESCHOOL_ADDR = "192.168.1.100:8083";
    public static final String ALPHA_ASKFOR_ADDR = "192.168.1.100:8133";
    public static final String ALPHA_CS_ADDR = "192.168.1.100:8084";

    public static final String ALPHA_VEDU_ADDR = "192.168.1.100:8089";
    public static final String ALPHA_ZONE_ADDR = "192.168.1.100:9131";

    public static final String DEV_UC_ADDR = "192.168.1.100:9110";
    public static final String DEV_ESCHOOL_ADDR = "192.168.1.100:9119";
    public static final String DEV_ASKFOR_ADDR = "192.168.1.100:9133";
    public static final String DEV_CS_ADDR = "192.168.1.100:9113";

    public static final String DEV_VEDU_ADDR = "192.168.1.100:9099";
    /**
     * Holds the same value as ALPHA_ZONE_ADDR, so both environments resolve to one zone endpoint.
     */
    public static final String DEV_ZONE_ADDR = "192.168.1.100:9131";



    /**
     * Format template with one %s slot: String.format(ROOT_URL, host) yields the http scheme, the
     * host, then a trailing /api/, so segments appended after it need no leading slash.
     */
    public static final String ROOT_URL = "http://" + "%s" + "/api/";

    // prefix
    public static final String UC = "uc";
    public static final String EXAM = "examscore";
    public static final String SHARE = "share";
    public static final String APP = "app";
    public static final String ATTN = "attn";
    public static final String CS = "cs";
    public static final String WORKFLOW = "workflow";

    public static final String MRA = "mra";
    public static final String TDR = "tdr";
    public static final String TR = "tr";
    public static final String LEARN = "learn";
    public static final String HOME = "home";

    public static final String NEWS = "news";
    public static final String SDAY = "sday";
    public static final String KEYWORD = "keyword";

    public static final String DP = "dp";

    public static final String CRASH = "applogs";
    public static final String ANNOUNCEMENT = "announcement";
    public static final String AD = "ad";

    public static final String LEAVE = "leave";
    public static final String JOBS = "jobs";
    public static final String ATTENDANCE = "attendance";
    public static final String DORMITORY = "dormitory";
    public static final String WAGES = "wages";
    public static final String STUATTN = "studentAttend";
    public static final String CLASSSTUATTN = "classAttend";
    /**
     * Contains a slash, so it adds two path segments, with the teacher segment nested under the
     * LEAVE value.
     */
    public static final String LEAVE_TEACHER = "leave/teacher";

    public static final String OTHER = "other";

    public static final String PRIVATE = "private";
    public static final String PUBLIC = "public";
}
