package com.zenvotra.common.config;

import com.zenvotra.common.enums.HttpModeType;

public class AppConfig {

    /** Which set of service hosts RESTUtil builds its URLs for. */
    public static HttpModeType HTTP_MODE = HttpModeType.DEV;

    /** When set (res/raw/config key "serverHost", read at start), every service host points at this host:port. */
    public static String SERVER_HOST;

    public static final String DB_NAME = "eschool.db";
}
