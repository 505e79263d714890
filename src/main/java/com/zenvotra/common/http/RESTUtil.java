package com.zenvotra.common.http;

import com.zenvotra.common.config.AppConfig;
import com.zenvotra.common.enums.FileType;
import com.zenvotra.common.http.api.RESTService;
import com.zenvotra.common.logger.LogUtils;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import retrofit.GsonConverterFactory;
import retrofit.Retrofit;

public class RESTUtil {
	/**
	 * Created on the first getRest call and reused afterwards.
	 */
	private static RESTUtil singleton;

	/**
	 * Cached pool: threads are made on demand and idle ones are reused, so the number of
	 * concurrent tasks is not capped here.
	 */
	private final ExecutorService service;
	
	/**
	 * Null until setmDeviceInfo is called; getRetrofit reads it each time a client is built.
	 */
	private static String mDeviceInfo;
	/**
	 * Adds the same two headers to every request sent through a client built by getRetrofit.
	 */
	private class CustomerInterceptor implements Interceptor {

        /**
         * Captured once at construction, so a later setmDeviceInfo call does not affect clients
         * that already exist.
         */
        private String mDeviceInfo;
        public CustomerInterceptor(String deviceInfo){
            this.mDeviceInfo = deviceInfo;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request original = chain.request();
            // header replaces any User-Agent already on the request, while addHeader appends
            // x-tags even if one is present; method and body are copied unchanged from the
            // original request.
            Request.Builder requestBuilder = original.newBuilder()
                    .header("User-Agent", mDeviceInfo)
                    .addHeader("x-tags", "eschool-android")
                    .method(original.method(), original.body());

            Request request = requestBuilder.build();
            // Passes the rebuilt request on down the chain and returns its response unchanged.
            return chain.proceed(request);
        }
    }

	private RESTUtil() {
		this.service = Executors.newCachedThreadPool();
	}

	/**
	 * Double-checked locking: the unlocked check skips synchronization once the instance exists,
	 * and the locked recheck stops two racing threads from each making one.
	 */
	public static RESTUtil getRest() {
		if (singleton == null) {
			synchronized (RESTUtil.class) {
				if (singleton == null) {
					singleton = new RESTUtil();
				}
			}
		}

		return singleton;
	}

	/**
	 * Uses the given URL as the base URL exactly as passed, with no mode switch, SERVER_HOST
	 * override or version suffix.
	 */
	public RESTService getServiceByUrl(String url) {
		return getRetrofit(url).create(RESTService.class);
	}

	/**
	 * Base URL uses the default version "v0.1".
	 */
	public RESTService getService(String modle) {
		return getUCService(modle);
	}

	/**
	 * Base URL uses the default version "v0.1".
	 */
	public RESTService getServiceAt8083(String modle) {
		return getESchoolService(modle);
	}

	/**
	 * The caller's urlVersion replaces the default version path segment.
	 */
	public RESTService getServiceAt8083(String modle, String urlVersion) {
		return getESchoolService(modle, urlVersion);
	}

	/**
	 * Base URL uses the default version "v0.1".
	 */
	public RESTService getServiceAt8084(String modle) {
		return getCSService(modle);
	}

	private RESTService getUCService(String modle) {
		RESTService service = null;
		
		// The default branch uses the same host as DEV, so a mode not listed here behaves like
		// DEV.
		switch (AppConfig.HTTP_MODE) {
		case DEV:
			service = getRetrofit(getUrl("192.168.1.100:9110", modle)).create(
					RESTService.class);
			break;
		case RELEASE:
			service = getRetrofit(getUrl("uc.platform.example", modle)).create(
					RESTService.class);
			break;
		case TEST_ALPHA:
			service = getRetrofit(getUrl("192.168.1.100:8081", modle)).create(
					RESTService.class);
			break;
		case TEST_BETA:
			service = getRetrofit(getUrl("testuc.platform.example", modle)).create(
					RESTService.class);
			break;
		default:
			service = getRetrofit(getUrl("192.168.1.100:9110", modle)).create(
					RESTService.class);
			break;
		}
		return service;
	}

	private RESTService getESchoolService(String modle) {
		RESTService service = null;

		switch (AppConfig.HTTP_MODE) {
		case DEV:
			service = getRetrofit(getUrl("192.168.1.100:9119", modle)).create(
					RESTService.class);
			break;
		case RELEASE:
			service = getRetrofit(getUrl("eschool.platform.example", modle))
					.create(RESTService.class);
			break;
		case TEST_ALPHA:
			service = getRetrofit(getUrl("192.168.1.100:8083", modle)).create(
					RESTService.class);
			break;
		case TEST_BETA:
			service = getRetrofit(getUrl("testeschool.platform.example", modle))
					.create(RESTService.class);
			break;
		default:
			service = getRetrofit(getUrl("192.168.1.100:9119", modle)).create(
					RESTService.class);
			break;
		}
		return service;
	}

	/**
	 * Same hosts as the one-argument overload; only the version segment comes from the caller.
	 */
	private RESTService getESchoolService(String modle, String urlVersion) {
		RESTService service = null;

		switch (AppConfig.HTTP_MODE) {
		case DEV:
			service = getRetrofit(getUrl("192.168.1.100:9119", modle, urlVersion)).create(
					RESTService.class);
			break;
		case RELEASE:
			service = getRetrofit(getUrl("eschool.platform.example", modle, urlVersion))
					.create(RESTService.class);
			break;
		case TEST_ALPHA:
			service = getRetrofit(getUrl("192.168.1.100:8083", modle, urlVersion)).create(
					RESTService.class);
			break;
		case TEST_BETA:
			service = getRetrofit(getUrl("testeschool.platform.example", modle, urlVersion))
					.create(RESTService.class);
			break;
		default:
			service = getRetrofit(getUrl("192.168.1.100:9119", modle, urlVersion)).create(
					RESTService.class);
			break;
		}
		return service;
	}

	private RESTService getCSService(String modle) {
		RESTService service = null;

		switch (AppConfig.HTTP_MODE) {
		case DEV:
			service = getRetrofit(getUrl("192.168.1.100:9113", modle)).create(
					RESTService.class);
			break;
		case RELEASE:
			service = getRetrofit(getUrl("cs.platform.example", modle)).create(
					RESTService.class);
			break;
		case TEST_ALPHA:
			service = getRetrofit(getUrl("192.168.1.100:8084", modle)).create(
					RESTService.class);
			break;
		case TEST_BETA:
			service = getRetrofit(getUrl("testcs.platform.example", modle)).create(
					RESTService.class);
			break;
		default:
			service = getRetrofit(getUrl("192.168.1.100:9113", modle)).create(
					RESTService.class);
			break;
		}
		return service;
	}

	/**
	 * Same hosts as getVeduService, but with the default version "v0.1" instead of "v0.2".
	 */
	public RESTService getVeduServiceVersion1(String modle) {
		RESTService service = null;
		
		switch (AppConfig.HTTP_MODE) {
		case DEV:
			service = getRetrofit(getUrl("192.168.1.100:9099", modle)).create(
					RESTService.class);
			break;
		case RELEASE:
			service = getRetrofit(getUrl("neweln.platform.example", modle)).create(
					RESTService.class);
			break;
		case TEST_ALPHA:
			service = getRetrofit(getUrl("192.168.1.100:8089", modle)).create(
					RESTService.class);
			break;
		case TEST_BETA:
			service = getRetrofit(getUrl("testelnapi.platform.example", modle)).create(
					RESTService.class);
			break;
		default:
			service = getRetrofit(getUrl("192.168.1.100:9099", modle)).create(
					RESTService.class);
			break;
		}
		return service;
	}

	/**
	 * The version segment is fixed at "v0.2" here.
	 */
	public RESTService getVeduService(String modle) {
		RESTService service = null;

		switch (AppConfig.HTTP_MODE) {
		case DEV:
			service = getRetrofit(getUrl("192.168.1.100:9099", modle, "v0.2")).create(
					RESTService.class);
			break;
		case RELEASE:
			service = getRetrofit(getUrl("neweln.platform.example", modle, "v0.2")).create(
					RESTService.class);
			break;
		case TEST_ALPHA:
			service = getRetrofit(getUrl("192.168.1.100:8089", modle, "v0.2")).create(
					RESTService.class);
			break;
		case TEST_BETA:
			service = getRetrofit(getUrl("testelnapi.platform.example", modle, "v0.2")).create(
					RESTService.class);
			break;
		default:
			service = getRetrofit(getUrl("192.168.1.100:9099", modle, "v0.2")).create(
					RESTService.class);
			break;
		}
		return service;
	}

	public RESTService getZoneService(String modle) {
		RESTService service = null;

		switch (AppConfig.HTTP_MODE) {
		case DEV:
			service = getRetrofit(getUrl("192.168.1.100:9131", modle)).create(
					RESTService.class);
			break;
		case RELEASE:
			service = getRetrofit(getUrl("sday.platform.example", modle)).create(
					RESTService.class);
			break;
		case TEST_ALPHA:
			// TEST_ALPHA uses the same host as DEV and the default branch in this method.
			service = getRetrofit(getUrl("192.168.1.100:9131", modle)).create(
					RESTService.class);
			break;
		case TEST_BETA:
			service = getRetrofit(getUrl("testsday.platform.example", modle))
					.create(RESTService.class);
			break;
		default:
			service = getRetrofit(getUrl("192.168.1.100:9131", modle)).create(
					RESTService.class);
			break;
		}
		return service;
	}

	public RESTService getAskForService(String modle) {
		RESTService service = null;

		switch (AppConfig.HTTP_MODE) {
		case DEV:
			service = getRetrofit(getUrl("192.168.1.100:9133", modle)).create(
					RESTService.class);
			break;
		case RELEASE:
			service = getRetrofit(getUrl("bpm.platform.example", modle)).create(
					RESTService.class);
			break;
		case TEST_ALPHA:
			service = getRetrofit(getUrl("192.168.1.100:8133", modle)).create(
					RESTService.class);
			break;
		case TEST_BETA:
			service = getRetrofit(getUrl("testbpm.platform.example", modle))
					.create(RESTService.class);
			break;
		default:
			service = getRetrofit(getUrl("192.168.1.100:9133", modle)).create(
					RESTService.class);
			break;
		}
		return service;
	}

	/**
	 * Same hosts as the one-argument overload, with a caller-chosen version segment.
	 */
	public RESTService getAskForService(String modle, String urlVersion) {
		RESTService service = null;

		switch (AppConfig.HTTP_MODE) {
		case DEV:
			service = getRetrofit(getUrl("192.168.1.100:9133", modle, urlVersion)).create(
					RESTService.class);
			break;
		case RELEASE:
			service = getRetrofit(getUrl("bpm.platform.example", modle, urlVersion)).create(
					RESTService.class);
			break;
		case TEST_ALPHA:
			service = getRetrofit(getUrl("192.168.1.100:8133", modle, urlVersion)).create(
					RESTService.class);
			break;
		case TEST_BETA:
			service = getRetrofit(getUrl("testbpm.platform.example", modle, urlVersion))
					.create(RESTService.class);
			break;
		default:
			service = getRetrofit(getUrl("192.168.1.100:9133", modle, urlVersion)).create(
					RESTService.class);
			break;
		}
		return service;
	}

	/**
	 * Fills in "v0.1" as the version segment.
	 */
	private String getUrl(String domain, String modle) {
		return getUrl(domain, modle, "v0.1");
	}

	private String getUrl(String domain, String modle, String urlVersion) {
		return String.format(getRootUrl(domain) + "%s/%s/", modle, urlVersion);
	}

	private String getRootUrl(String domain) {
		// A non-null SERVER_HOST replaces the mode's host, port included, for every service and
		// URL built in this class.
		return String.format("http://%s/api/", AppConfig.SERVER_HOST != null ? AppConfig.SERVER_HOST : domain);
	}

	/**
	 * Builds a new client and Retrofit instance on each call; nothing is cached, so each returned
	 * service has its own client.
	 */
	private Retrofit getRetrofit(String mUrl) {

		LogUtils.i("URL : " + mUrl);

		// init okhttpclient
		OkHttpClient mOkHttpClient = new OkHttpClient();
		mOkHttpClient.setReadTimeout(15, TimeUnit.SECONDS);
		mOkHttpClient.setConnectTimeout(15, TimeUnit.SECONDS);
		mOkHttpClient.setWriteTimeout(15, TimeUnit.SECONDS);
		// Gives this client the device info as it stands right now; null is passed if
		// setmDeviceInfo has not been called.
		mOkHttpClient.interceptors().add(new CustomerInterceptor(mDeviceInfo));
		
		return new Retrofit.Builder().client(mOkHttpClient)
				.baseUrl(mUrl).addConverterFactory(GsonConverterFactory.create())
				.build();
	}

	/**
	 * Returns at once and runs the task later on a pool thread.
	 */
	public void executeTask(Runnable runnable) {
		service.execute(runnable);
	}

	public String getUploadUrl() {
		String url = "";
		switch (AppConfig.HTTP_MODE) {
		case DEV:
			url = String.format("%s%s", getUrl("192.168.1.100:9113", "cs"),
					"public");
			break;
		case RELEASE:
			url = String.format("%s%s", getUrl("cs.platform.example", "cs"),
					"public");
			break;
		case TEST_ALPHA:
			url = String.format("%s%s", getUrl("192.168.1.100:8084", "cs"),
					"public");
			break;
		case TEST_BETA:
			url = String.format("%s%s", getUrl("testcs.platform.example", "cs"),
					"public");
			break;
		default:
			url = String.format("%s%s", getUrl("192.168.1.100:9113", "cs"),
					"public");
			break;
		}
		return url;
	}

	public String getUploadCrashUrl() {
		String url = "";
		switch (AppConfig.HTTP_MODE) {
		case DEV:
			url = String
					.format("%s%s", getUrl("192.168.1.100:9113", "cs"), "applogs");
			break;
		case RELEASE:
			url = String.format("%s%s", getUrl("cs.platform.example", "cs"),
					"applogs");
			break;
		case TEST_ALPHA:
			url = String.format("%s%s", getUrl("192.168.1.100:8084", "cs"),
					"applogs");
			break;
		case TEST_BETA:
			url = String.format("%s%s", getUrl("testcs.platform.example", "cs"),
					"applogs");
			break;
		default:
			url = String
					.format("%s%s", getUrl("192.168.1.100:9113", "cs"), "applogs");
			break;
		}
		return url;
	}

	public String getDownUrl(FileType mFileType, String objectId) {
		String url = "";
		String model = "";
		if (mFileType == FileType.PRIVATE) {
			model = "private";
		} else {
			model = "share";
		}
		switch (AppConfig.HTTP_MODE) {
		case DEV:
			url = String.format("%s%s/%s", getUrl("192.168.1.100:9113", "cs"),
					model, objectId);
			break;
		case RELEASE:
			url = String.format("%s%s/%s", getUrl("cs.platform.example", "cs"),
					model, objectId);
			break;
		case TEST_ALPHA:
			url = String.format("%s%s/%s", getUrl("192.168.1.100:8084", "cs"),
					model, objectId);
			break;
		case TEST_BETA:
			url = String.format("%s%s/%s", getUrl("testcs.platform.example", "cs"),
					model, objectId);
			break;
		default:
			url = String.format("%s%s/%s", getUrl("192.168.1.100:9113", "cs"),
					model, objectId);
			break;
		}
		return url;
	}
	/**
	 * Sets the shared device info used by getRetrofit for clients built after this call.
	 */
	public static void setmDeviceInfo(String deviceInfo) {
		mDeviceInfo = deviceInfo;
	}
}
