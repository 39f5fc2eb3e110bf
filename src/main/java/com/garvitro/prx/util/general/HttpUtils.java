/*
 * Sends requests to the app's backend and to a public maps geocoding service, and turns the
 * replies into JSON objects, arrays or Address values. Each backend call picks its base URL the
 * same way: it uses the server URL stored in the session when that is non-empty, otherwise the
 * App's default HTTP URL, then appends the relative path. Authenticated calls read the user name
 * and token from the session handler and send them either as URL-encoded query parameters or, in
 * getSecure, as Base64 headers. Most form and JSON posts pass through postInternal, which maps
 * transport failures to NetworkException and closes any response it received. When a reply signals
 * missing authentication, isServerAvaiable pings the server, which may clear the stored token.
 */
package com.garvitro.prx.util.general;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.garvitro.prx.R;
import com.garvitro.prx.app.App;
import com.garvitro.prx.exception.AuthException;
import com.garvitro.prx.exception.FunctionalException;
import com.garvitro.prx.exception.NetworkException;
import com.garvitro.prx.model.Address;
import com.garvitro.prx.model.DcrFiles;
import com.garvitro.prx.model.OrderFiles;
import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Instances hold only the App reference, so every call reads the session afresh and builds its own
 * OkHttpClient.
 */
public class HttpUtils {
    /**
     * Gives access to the session handler (user name, token, user id, server URL), the fallback
     * HTTP URL, logging and releaseConnection.
     */
    private final App context;

    public HttpUtils(App context) {
        this.context = context;
    }

    /**
     * Posts param as a JSON body to the authenticated URL and expects a JSON array back. The
     * online check comes first, so with no network a FunctionalException is raised even when the
     * session has no credentials. A reply mentioning HTTP authentication or "Unauthorized
     * Response" triggers a server ping and a releaseConnection call with this object's hashCode.
     * It then blanks the session's "error" value and raises AuthException. An empty reply, or one
     * that is not an array, becomes a FunctionalException carrying the URL and the parameters.
     */
    public JSONArray postSecure(String url, JSONObject param) throws Exception {
        if (!isOnline(this.context)) {
            throw new FunctionalException("Please check internet connection");
        }
        String username = this.context.getSessionHandler().getUserName();
        String token = this.context.getSessionHandler().getToken();
        // Plain string concatenation: the base and the path are joined without adding any
        // separator between them.
        String url2 = CommonUtils.isEmpty(this.context.getSessionHandler().getServerUrl()) ? this.context.getHttpUrl() : this.context.getSessionHandler().getServerUrl();
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(token)) {
            // URLEncoder turns a space into '+' and '@' into "%40", so user "a b@c" is sent as
            // userName=a+b%40c. The body is param.toString() under a JSON media type.
            String json = postInternal(url2 + url + "?userName=" + URLEncoder.encode(username, "UTF-8") + "&token=" + URLEncoder.encode(token, "UTF-8"), RequestBody.create(MediaType.parse("application/json; charset=utf-8"), param.toString()));
            if (json != null && json.indexOf("This request requires HTTP authentication") > 0 || json.indexOf("Unauthorized Response") > 0) {
                try {
                    // The ping's boolean result is ignored; it is called for its side effect of
                    // clearing the token when the server reports the user as logged out. The
                    // finally block makes releaseConnection run even if the ping throws.
                    isServerAvaiable();
                } finally {
                    this.context.releaseConnection(hashCode());
                }
                this.context.getSessionHandler().putValue("error", "");
                throw new AuthException("Require authentication");
            } else if (!CommonUtils.isEmpty(json)) {
                JSONTokener tokener = new JSONTokener(json);
                try {
                    return new JSONArray(tokener);
                } catch (JSONException e) {
                    throw new FunctionalException("Problem Converting Data " + json + " -" + url + " " + param.toString(), e);
                }
            } else {
                throw new FunctionalException("Empty Response for " + url + " " + param.toString());
            }
        } else {
            throw new AuthException("Require authentication");
        }
    }

    /**
     * Sends param as JSON to the unauthenticated URL and wraps the reply in a JsonResponse. No
     * credentials are added and no authentication markers are checked, so a reply that is not JSON
     * surfaces as a FunctionalException quoting the raw text.
     */
    public JsonResponse post(String url, JSONObject param) throws Exception {
        if (isOnline(this.context)) {
            String json = postInternal((CommonUtils.isEmpty(this.context.getSessionHandler().getServerUrl()) ? this.context.getHttpUrl() : this.context.getSessionHandler().getServerUrl()) + url, RequestBody.create(MediaType.parse("application/json; charset=utf-8"), param.toString()));
            JSONTokener tokener = new JSONTokener(json);
            try {
                return new JsonResponse(tokener);
            } catch (JSONException e) {
                throw new FunctionalException("Problem Converting Data " + json, e);
            }
        } else {
            throw new FunctionalException("Please check internet connection");
        }
    }

    /**
     * Form post without credentials, parsed into a JsonResponse; the offline case and parse
     * failures both raise FunctionalException.
     */
    public JsonResponse post(String url, StringPair... params) throws Exception {
        String url2;
        if (isOnline(this.context)) {
            if (CommonUtils.isEmpty(this.context.getSessionHandler().getServerUrl())) {
                url2 = this.context.getHttpUrl();
            } else {
                url2 = this.context.getSessionHandler().getServerUrl();
            }
            String url3 = url2 + url;
            FormBody.Builder builder = new FormBody.Builder();
            for (StringPair param : params) {
                // Pairs whose value CommonUtils.isEmpty reports as empty are left out of the form
                // entirely rather than sent blank. For example, with (name, empty) and (id, "7"),
                // only id=7 is posted.
                if (!CommonUtils.isEmpty(param.getValue())) {
                    builder.add(param.getKey(), CommonUtils.emptyIfNull(param.getValue()));
                }
            }
            String json = postInternal(url3, builder.build());
            JSONTokener tokener = new JSONTokener(json);
            try {
                return new JsonResponse(tokener);
            } catch (JSONException e) {
                throw new FunctionalException("Problem Converting Data " + json, e);
            }
        } else {
            throw new FunctionalException("Please check internet connection");
        }
    }

    /**
     * Posts a form to url exactly as given, with no base URL and no credentials, and parses the
     * body into a JsonResponse, which the declared JSONObject return type accepts. Empty values
     * are filtered as in post. A non-2xx reply closes the response and raises IOException with the
     * status message.
     */
    public JSONObject postTest(String url, StringPair... params) throws Exception {
        if (isOnline(this.context)) {
            FormBody.Builder builder = new FormBody.Builder();
            for (StringPair param : params) {
                if (!CommonUtils.isEmpty(param.getValue())) {
                    builder.add(param.getKey(), CommonUtils.emptyIfNull(param.getValue()));
                }
            }
            this.context.getSessionHandler().getUserName();
            this.context.getSessionHandler().getToken();
            Request request = new Request.Builder().url(url).post(builder.build()).build();
            // The call bypasses postInternal, so unknown-host and socket errors propagate as they
            // are instead of being mapped to NetworkException.
            Response response = createClient().newCall(request).execute();
            if (response.isSuccessful()) {
                JSONTokener tokener = new JSONTokener(response.body().string());
                try {
                    return new JsonResponse(tokener);
                } catch (JSONException e) {
                    throw new FunctionalException("Problem Converting Data " + response, e);
                }
            } else {
                IoUtils.closeSilently(response);
                throw new IOException(response.message() + " " + response.toString());
            }
        } else {
            throw new FunctionalException("Please check internet connection");
        }
    }

    /**
     * Form post to the authenticated URL. The array flag chooses whether the reply is parsed as a
     * JSONArray or a JSONObject, hence the Object return type. Every pair is added as given, with
     * no empty-value filtering. Only the HTTP-authentication marker is checked here, and the ping
     * is not followed by releaseConnection.
     */
    public Object postSecureArray(String url, boolean array, StringPair... params) throws Exception {
        String url2;
        if (isOnline(this.context)) {
            String username = this.context.getSessionHandler().getUserName();
            String token = this.context.getSessionHandler().getToken();
            if (TextUtils.isEmpty(username) || TextUtils.isEmpty(token)) {
                throw new AuthException("Require authentication");
            }
            if (CommonUtils.isEmpty(this.context.getSessionHandler().getServerUrl())) {
                url2 = this.context.getHttpUrl();
            } else {
                url2 = this.context.getSessionHandler().getServerUrl();
            }
            String url3 = url2 + url + "?userName=" + URLEncoder.encode(username, "UTF-8") + "&token=" + URLEncoder.encode(token, "UTF-8");
            FormBody.Builder builder = new FormBody.Builder();
            for (StringPair param : params) {
                builder.add(param.getKey(), param.getValue());
            }
            String json = postInternal(url3, builder.build());
            if (json == null || json.indexOf("This request requires HTTP authentication") <= 0) {
                JSONTokener tokener = new JSONTokener(json);
                try {
                    if (array) {
                        return new JSONArray(tokener);
                    }
                    return new JSONObject(tokener);
                } catch (JSONException e) {
                    throw new FunctionalException("Problem Converting Data " + json, e);
                }
            } else {
                isServerAvaiable();
                throw new AuthException("Require authentication");
            }
        } else {
            throw new FunctionalException("Please check internet connection");
        }
    }

    /**
     * Builds the same base + path + userName + token form used by the secure posts and returns it,
     * without contacting the server or checking connectivity.
     */
    public String getURL(String url) throws Exception {
        String username = this.context.getSessionHandler().getUserName();
        String token = this.context.getSessionHandler().getToken();
        return (CommonUtils.isEmpty(this.context.getSessionHandler().getServerUrl()) ? this.context.getHttpUrl() : this.context.getSessionHandler().getServerUrl()) + url + "?userName=" + URLEncoder.encode(username, "UTF-8") + "&token=" + URLEncoder.encode(token, "UTF-8");
    }

    /**
     * Form post with credentials in the query, parsed into a JsonResponse. Offline raises the
     * Android accounts NetworkErrorException, which differs from the FunctionalException that post
     * uses for the same case. Null values are sent as empty strings, so unlike post every key
     * reaches the server. Failures are logged through App.log before being rethrown.
     */
    public JsonResponse postSecure(String url, StringPair... params) throws Exception {
        String url2;
        if (!isOnline(this.context)) {
            throw new NetworkErrorException("Please check internet connection");
        }
        String username = this.context.getSessionHandler().getUserName();
        String token = this.context.getSessionHandler().getToken();
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(token)) {
            throw new AuthException("Require authentication");
        }
        if (CommonUtils.isEmpty(this.context.getSessionHandler().getServerUrl())) {
            url2 = this.context.getHttpUrl();
        } else {
            url2 = this.context.getSessionHandler().getServerUrl();
        }
        String url3 = url2 + url + "?userName=" + URLEncoder.encode(username, "UTF-8") + "&token=" + URLEncoder.encode(token, "UTF-8");
        FormBody.Builder builder = new FormBody.Builder();
        for (StringPair param : params) {
            builder.add(param.getKey(), CommonUtils.emptyIfNull(param.getValue()));
        }
        FormBody body = builder.build();
        // json starts as "" so the error message always has a value. A JSONException can only come
        // from parsing, so by then json already holds the reply text.
        String json = "";
        try {
            json = postInternal(url3, body);
            JSONTokener tokener = new JSONTokener(json);
            return new JsonResponse(tokener);
        } catch (JSONException e) {
            this.context.log("Error", e, false);
            throw new FunctionalException("Problem Converting Data " + json, e);
        } catch (Exception e2) {
            this.context.log("Error", e2, false);
            throw e2;
        }
    }

    /**
     * GET variant: parameters go in the query string and credentials travel in request headers
     * instead of the URL. Offline and missing-credential handling match postSecure.
     */
    public JsonResponse getSecure(String url, StringPair... params) throws Exception {
        String url2;
        if (!isOnline(this.context)) {
            throw new NetworkErrorException("Please check internet connection");
        }
        String username = this.context.getSessionHandler().getUserName();
        String token = this.context.getSessionHandler().getToken();
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(token)) {
            throw new AuthException("Require authentication");
        } else {
            if (CommonUtils.isEmpty(this.context.getSessionHandler().getServerUrl())) {
                url2 = this.context.getHttpUrl();
            } else {
                url2 = this.context.getSessionHandler().getServerUrl();
            }
            String url3 = url2 + url;
            StringBuilder paramsBuilder = new StringBuilder();
            for (StringPair param : params) {
                // Pairs are joined with '&'. Keys are appended raw and only values are
                // URL-encoded, so (q, "a&b"), (n, "1") yields q=a%26b&n=1. With no pairs, the URL
                // ends in a bare '?'.
                if (paramsBuilder.length() > 0) {
                    paramsBuilder.append("&");
                }
                paramsBuilder.append(param.getKey());
                paramsBuilder.append("=");
                paramsBuilder.append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
            String completeUrl = url3 + "?" + paramsBuilder.toString();
            try {
                // The userName and token headers carry the UTF-8 bytes in Base64. Flag 2 is
                // Base64.NO_WRAP, which keeps the value on one line as a header needs; "ab"
                // becomes "YWI=".
                Request request = new Request.Builder().addHeader("userName", Base64.encodeToString(username.getBytes("UTF-8"), 2)).addHeader("token", Base64.encodeToString(token.getBytes("UTF-8"), 2)).url(completeUrl).get().build();
                Response response = createClient().newCall(request).execute();
                if (response.isSuccessful()) {
                    String json = response.body().string();
                    JSONTokener tokener = new JSONTokener(json);
                    return new JsonResponse(tokener);
                }
                // A non-2xx response is closed before the IOException is thrown; the generic catch
                // below then logs and rethrows it.
                IoUtils.closeSilently(response);
                throw new IOException(response.message() + " " + response.toString());
            } catch (JSONException e) {
                this.context.log("Error", e, false);
                throw new FunctionalException("Problem Converting Data ", e);
            } catch (Exception e2) {
                this.context.log("Error", e2, false);
                throw e2;
            }
        }
    }

    /**
     * Same contract as postSecure with pairs, but built on HttpURLConnection instead of OkHttp,
     * with the body encoded by hand.
     */
    public JsonResponse postSecureHttpCall(String url, StringPair... params) throws Exception {
        String serverURL;
        if (!isOnline(this.context)) {
            throw new NetworkErrorException("Please check internet connection");
        }
        String username = this.context.getSessionHandler().getUserName();
        String token = this.context.getSessionHandler().getToken();
        String json = "";
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(token)) {
            throw new AuthException("Require authentication");
        }
        if (CommonUtils.isEmpty(this.context.getSessionHandler().getServerUrl())) {
            serverURL = this.context.getHttpUrl();
        } else {
            serverURL = this.context.getSessionHandler().getServerUrl();
        }
        URL url2 = new URL(serverURL + url + "?userName=" + URLEncoder.encode(username, "UTF-8") + "&token=" + URLEncoder.encode(token, "UTF-8"));
        HttpURLConnection http = null;
        try {
            StringBuilder postData = new StringBuilder();
            for (StringPair param : params) {
                if (postData.length() != 0) {
                    postData.append('&');
                }
                postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                postData.append('=');
                // Keys and values are both URL-encoded. String.valueOf turns a null value into the
                // text "null", so a null never drops a pair.
                postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            // The byte count must come from the UTF-8 encoding, not the string length, because
            // fixed-length streaming and Content-Length require exactly that many bytes. For
            // example, "é" is one char but two bytes.
            byte[] postDataBytes = postData.toString().getBytes("UTF-8");
            http = (HttpURLConnection) url2.openConnection();
            http.setRequestMethod("POST");
            // Only a 5-second connect timeout is set; this method configures no read timeout.
            http.setConnectTimeout(5000);
            http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            http.setRequestProperty("Content-Length", String.valueOf(postDataBytes.length));
            http.setDoOutput(true);
            http.setFixedLengthStreamingMode(postDataBytes.length);
            long start = System.currentTimeMillis();
            // The logged text is the whole encoded form body, parameter values included.
            this.context.log("Posting " + postData.toString());
            http.getOutputStream().write(postDataBytes);
            this.context.log("Write complete wating for response ");
            http.getOutputStream().flush();
            http.getOutputStream().close();
            // getInputStream waits for the reply and throws IOException on an error status, which
            // the generic catch logs and rethrows.
            Reader reader = new BufferedReader(new InputStreamReader(http.getInputStream(), "UTF-8"));
            this.context.log("got reader ");
            StringBuilder sb = new StringBuilder();
            // Reads one char at a time until read returns -1 at end of stream.
            while (true) {
                int read = reader.read();
                if (read < 0) {
                    break;
                }
                sb.append((char) read);
            }
            reader.close();
            json = sb.toString();
            // Elapsed time here is logged in milliseconds, unlike postInternal, which logs whole
            // seconds.
            this.context.log("Got Response " + (System.currentTimeMillis() - start) + " > " + json.toString());
            JSONTokener tokener = new JSONTokener(json);
            return new JsonResponse(tokener);
        } catch (JSONException e) {
            this.context.log("Error", e, false);
            throw new FunctionalException("Problem Converting Data " + json, e);
        } catch (Exception e2) {
            this.context.log("Error", e2, false);
            throw e2;
        } finally {
            // disconnect runs on both success and failure; http stays null only if the failure
            // came before openConnection.
            if (http != null) {
                http.disconnect();
            }
        }
    }

    /**
     * Posts the session user id and token to ws/app/regProcess/ping, with no online check. Returns
     * true only for a 2xx reply whose JSON field responseObject is true, and false for a non-2xx
     * reply. When responseObject is false, the token is cleared and an AuthException is raised.
     * The Throwable catch turns that, like any other failure, into a logged false, so the cleared
     * token is the lasting effect.
     */
    public boolean isServerAvaiable() {
        this.context.log("checking server avablity ");
        String url = (CommonUtils.isEmpty(this.context.getSessionHandler().getServerUrl()) ? this.context.getHttpUrl() : this.context.getSessionHandler().getServerUrl()) + "ws/app/regProcess/ping";
        try {
            long id = this.context.getSessionHandler().getUserId();
            String tok = this.context.getSessionHandler().getToken();
            FormBody.Builder builder = new FormBody.Builder();
            // The id is sent as its decimal text, so 42 becomes "42".
            builder.add("userId", "" + id);
            builder.add("token", tok);
            Request request = new Request.Builder().addHeader("Content-Type", "Charset=UTF-8").url(url).post(builder.build()).build();
            Response response = createClient().newCall(request).execute();
            this.context.log("Found server avablity " + response);
            if (!response.isSuccessful()) {
                IoUtils.closeSilently(response);
                return false;
            }
            if (new JSONObject(new JSONTokener(response.body().string())).getBoolean("responseObject")) {
                return true;
            }
            this.context.getSessionHandler().setToken("");
            throw new AuthException("User is logedout from server");
        } catch (Throwable t) {
            this.context.log("Failt to check  server avablity ", t, false);
            return false;
        }
    }

    /**
     * A new client on every call, with no response cache: 30 s to connect, 100 s for writes, 200 s
     * for reads, and redirects followed.
     */
    private OkHttpClient createClient() {
        return new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS).readTimeout(200, TimeUnit.SECONDS).writeTimeout(100, TimeUnit.SECONDS).followRedirects(true).followSslRedirects(true).cache(null).build();
    }

    /**
     * Executes a POST and returns the body text of a 2xx reply. A non-2xx status raises an
     * IOException inside the try, so the generic handler wraps it as a NetworkException carrying
     * the status message. UnsupportedEncodingException, UnknownHostException and SocketException
     * are all IOException subtypes, so they must be caught before Exception to get their own
     * handling.
     */
    private String postInternal(String url, RequestBody builder) throws Exception {
        String json;
        if (!isOnline(this.context)) {
            throw new NetworkException("Please check internet connection");
        }
        long start = System.currentTimeMillis();
        Request request = new Request.Builder().url(url).post(builder).build();
        Response response = null;
        try {
            response = createClient().newCall(request).execute();
            if (!response.isSuccessful()) {
                throw new IOException(response.message() + " " + response.toString());
            }
            // string() reads the whole body into memory as text.
            json = response.body().string();
            // the query string may carry the session token, so it is left out of the log
            int queryStart = url.indexOf('?');
            this.context.log((queryStart < 0 ? url : url.substring(0, queryStart)) + "  " + json.length());
            return json;
        } catch (UnsupportedEncodingException e) {
            this.context.log("Problem geting Data unsupportedEncoding", e);
            e.printStackTrace();
            throw new FunctionalException("Problem geting Data unsupportedEncoding\n" + e.getMessage(), e);
        } catch (UnknownHostException e2) {
            this.context.log("Internetexception", e2);
            // A host that cannot be resolved is reported with the plain connectivity message and
            // without the cause.
            throw new NetworkException("Please check internet connection");
        } catch (SocketException e3) {
            this.context.log("Socket Exception, IO", e3);
            e3.printStackTrace();
            throw new NetworkException("Socket Exception, IO  \n" + e3.getMessage(), e3);
        } catch (Exception e4) {
            this.context.log("Exception, IO", e4);
            e4.printStackTrace();
            throw new NetworkException("Problem geting Data, IO  \n" + e4.getMessage(), e4);
        } finally {
            if (response != null) {
                IoUtils.closeSilently(response);
            }
            // Seconds come from integer division, so a 2999 ms call logs 2.
            this.context.log("Time Taken (Seconds):" + ((System.currentTimeMillis() - start) / 1000));
        }
    }

    /**
     * Form post without credentials; all pairs are added as given and the reply is parsed as a
     * JSONObject. Every failure, including postInternal's NetworkException, is rewrapped as
     * FunctionalException. Callers therefore cannot tell a connectivity problem from bad data by
     * exception type.
     */
    public JSONObject getJSONFromUrl(String url, StringPair... params) throws FunctionalException {
        String url2;
        if (isOnline(this.context)) {
            if (CommonUtils.isEmpty(this.context.getSessionHandler().getServerUrl())) {
                url2 = this.context.getHttpUrl();
            } else {
                url2 = this.context.getSessionHandler().getServerUrl();
            }
            String url3 = url2 + url;
            try {
                FormBody.Builder builder = new FormBody.Builder();
                for (StringPair param : params) {
                    builder.add(param.getKey(), param.getValue());
                }
                String json = postInternal(url3, builder.build());
                JSONTokener tokener = new JSONTokener(json.toString());
                this.context.log(url + "  " + json.length());
                return new JSONObject(tokener);
            } catch (JSONException e) {
                e.printStackTrace();
                throw new FunctionalException("Problem geting Data " + e.getMessage(), e);
            } catch (Exception e2) {
                e2.printStackTrace();
                throw new FunctionalException("Problem geting Data, ClientProtocol \n" + e2.getMessage(), e2);
            }
        } else {
            throw new FunctionalException("Please check internet connection");
        }
    }

    /**
     * "connectivity" is the value of Context.CONNECTIVITY_SERVICE. No active network yields null
     * and counts as offline. A network that is still connecting counts as online, so a request can
     * still fail with a network exception afterwards.
     */
    public static boolean isOnline(Context _context) {
        NetworkInfo ni = ((ConnectivityManager) _context.getSystemService("connectivity")).getActiveNetworkInfo();
        if (ni == null || !ni.isConnectedOrConnecting()) {
            return false;
        }
        return true;
    }

    /**
     * Below API 14, the global background-data setting decides. From 14 on, that setting is not
     * read; the answer is whether an active network exists and is available, and no network gives
     * false.
     */
    public static boolean isBackgroundDataIsEnabled(Context _context) {
        ConnectivityManager cm = (ConnectivityManager) _context.getSystemService("connectivity");
        if (Build.VERSION.SDK_INT < 14) {
            return cm.getBackgroundDataSetting();
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null) {
            return false;
        }
        return info.isAvailable();
    }

    /**
     * Reverse-geocodes a coordinate to its formatted address. A non-OK status gives "" rather than
     * null, while HTTP and JSON errors propagate.
     */
    public static String getAddress(double latitude, double longitude) throws IOException, JSONException {
        Address address = getStringFromLocation(latitude, longitude);
        if (address == null) {
            return "";
        }
        return address.getAddress();
    }

    /**
     * Looks up placeid with the place-details endpoint, using the API key from app resources;
     * placeid is concatenated without encoding. Returns null when status is not "OK" and throws
     * IOException on a non-2xx reply. The response is closed in finally either way.
     */
    public static Address getAddressUsingPlaceID(Context _context, String placeid) throws IOException, JSONException {
        String url = "https://maps.googleapis.com/maps/api/place/details/json?placeid=" + placeid + "&sensor=true&key=" + _context.getResources().getString(R.string.google_api_key_prx);
        Request request = new Request.Builder().addHeader("Content-Type", "Charset=UTF-8").url(url).get().build();
        Response res = null;
        Address address1;
        try {
            // Uses its own client with short limits: 3 s to connect and 20 s for reads and writes.
            res = new OkHttpClient.Builder().connectTimeout(3, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS).writeTimeout(20, TimeUnit.SECONDS).followRedirects(true).followSslRedirects(true).build().newCall(request).execute();
            if (!res.isSuccessful()) {
                throw new IOException(res.message() + " " + res.toString());
            }
            JSONObject jsonObj = new JSONObject(res.body().string());
            if (!"OK".equalsIgnoreCase(jsonObj.getString("status"))) {
                return null;
            }
            JSONObject place = jsonObj.getJSONObject("result");
            address1 = new Address();
            address1.setAddress(place.getString("formatted_address"));
            JSONArray addresses_component = place.getJSONArray("address_components");
            for (int j = 0; j < addresses_component.length(); j++) {
                JSONObject addjson = addresses_component.getJSONObject(j);
                // Only the first entry of each component's types array is examined, so a component
                // typed ["locality","political"] sets the area. Later components of the same type
                // overwrite earlier ones, and other types are ignored.
                String addtype = addjson.getJSONArray("types").getString(0);
                if (addtype.equals("locality")) {
                    address1.setArea(addjson.getString("long_name"));
                } else if (addtype.equals("country")) {
                    address1.setCountry(addjson.getString("long_name"));
                } else if (addtype.equals("administrative_area_level_1")) {
                    address1.setState(addjson.getString("long_name"));
                } else if (addtype.equals("administrative_area_level_2")) {
                    address1.setCity(addjson.getString("long_name"));
                }
            }
            // When no component was typed locality, the area falls back to the city taken from
            // administrative_area_level_2, which may itself be null.
            if (address1.getArea() == null) {
                address1.setArea(address1.getCity());
            }
            // Coordinates are read as text and converted by CommonUtils.asDouble with 0.0 as the
            // fallback. A missing location object leaves lat and lng unset.
            JSONObject geometry = place.getJSONObject("geometry").optJSONObject("location");
            if (geometry != null) {
                address1.setLat(CommonUtils.asDouble(geometry.getString("lat"), Double.valueOf(0.0d)));
                address1.setLng(CommonUtils.asDouble(geometry.getString("lng"), Double.valueOf(0.0d)));
            }
        } finally {
            if (res != null) {
                IoUtils.closeSilently(res);
            }
        }
        return address1;
    }

    /**
     * Reverse-geocodes with the geocode endpoint and uses only the first result. It stores the
     * coordinate passed in, not the one returned, and unlike the place lookup it has no
     * area-to-city fallback.
     */
    public static Address getStringFromLocation(double latitude, double longitude) throws IOException, JSONException {
        // Locale.ENGLISH keeps the decimal separator a dot whatever the device locale, and %f
        // prints six decimals, so 12.5 becomes "12.500000". The language parameter still follows
        // the device's default language.
        String url = String.format(Locale.ENGLISH, "https://maps.googleapis.com/maps/api/geocode/json?latlng=%1$f,%2$f&sensor=true&language=" + Locale.getDefault().getLanguage(), new Object[]{Double.valueOf(latitude), Double.valueOf(longitude)});
        Request request = new Request.Builder().addHeader("Content-Type", "Charset=UTF-8").url(url).get().build();
        Response res = null;
        Address address1;
        try {
            res = new OkHttpClient.Builder().connectTimeout(3, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS).writeTimeout(20, TimeUnit.SECONDS).followRedirects(true).followSslRedirects(true).build().newCall(request).execute();
            if (!res.isSuccessful()) {
                throw new IOException(res.message() + " " + res.toString());
            }
            JSONObject jsonObj = new JSONObject(res.body().string());
            if (!"OK".equalsIgnoreCase(jsonObj.getString("status"))) {
                return null;
            }
            // An OK status with an empty results array throws JSONException here.
            JSONObject place = jsonObj.getJSONArray("results").getJSONObject(0);
            address1 = new Address();
            address1.setLat(latitude);
            address1.setLng(longitude);
            address1.setAddress(place.getString("formatted_address"));
            JSONArray addresses_component = place.getJSONArray("address_components");
            for (int j = 0; j < addresses_component.length(); j++) {
                JSONObject addjson = addresses_component.getJSONObject(j);
                String addtype = addjson.getJSONArray("types").getString(0);
                if (addtype.equals("locality")) {
                    address1.setArea(addjson.getString("long_name"));
                } else if (addtype.equals("country")) {
                    address1.setCountry(addjson.getString("long_name"));
                } else if (addtype.equals("administrative_area_level_1")) {
                    address1.setState(addjson.getString("long_name"));
                } else if (addtype.equals("administrative_area_level_2")) {
                    address1.setCity(addjson.getString("long_name"));
                }
            }
        } finally {
            if (res != null) {
                IoUtils.closeSilently(res);
            }
        }
        return address1;
    }

    /**
     * Uploads a file as a multipart form to the authenticated URL, with report date, local id,
     * timestamp and a fixed dcrId of -1, and with no online check. The file part is always
     * declared text/plain. The parsed reply is returned whatever the status. A body that is not
     * JSON leaves the empty object created at the start, so callers must inspect the object rather
     * than rely on exceptions.
     */
    public JSONObject postDCrFile(String url, File file1, DcrFiles files, Date file_Date) throws IOException {
        JSONObject jsonObj = new JSONObject();
        String userName = this.context.getSessionHandler().getUserName();
        String tok = this.context.getSessionHandler().getToken();
        String url2 = (CommonUtils.isEmpty(this.context.getSessionHandler().getServerUrl()) ? this.context.getHttpUrl() : this.context.getSessionHandler().getServerUrl()) + url + "?userName=" + URLEncoder.encode(userName, "UTF-8") + "&token=" + URLEncoder.encode(tok, "UTF-8");
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(20, TimeUnit.SECONDS).readTimeout(200, TimeUnit.SECONDS).writeTimeout(100, TimeUnit.SECONDS).followRedirects(true).followSslRedirects(true).build();
        this.context.log("file upload  " + file1.length());
        RequestBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("file", file1.getName(), RequestBody.create(MediaType.parse("text/plain"), file1)).addFormDataPart("other_field", "other_field_value").addFormDataPart("reportDate", CommonUtils.format(file_Date)).addFormDataPart("localId", files.getId().toString()).addFormDataPart("timestamp", "" + files.getTimestamp()).addFormDataPart("dcrId", "-1").build();
        Response respo = client.newCall(new Request.Builder().addHeader("Content-Type", "Charset=UTF-8").url(url2).post(requestBody).build()).execute();
        try {
            jsonObj = new JSONObject(respo.body().string());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The status only decides which line goes to standard output; it never changes the return
        // value.
        if (respo.isSuccessful()) {
            System.out.println("image uploaded");
        } else {
            System.out.println("image upload failed");
        }
        return jsonObj;
    }

    /**
     * Uploads an order-related file with party, order and survey ids, file type, timestamp and
     * file date, with 200 s for every timeout. Unlike postDCrFile, a reply that is not JSON raises
     * a RuntimeException wrapping the JSONException. The status again only affects the printed
     * line.
     */
    public JSONObject postFile(String url, File file1, OrderFiles files) throws IOException {
        JSONObject jsonObj = new JSONObject();
        String userName = this.context.getSessionHandler().getUserName();
        String tok = this.context.getSessionHandler().getToken();
        StringBuilder sb = new StringBuilder();
        sb.append(CommonUtils.isEmpty(this.context.getSessionHandler().getServerUrl()) ? this.context.getHttpUrl() : this.context.getSessionHandler().getServerUrl());
        sb.append(url);
        sb.append("?userName=");
        sb.append(URLEncoder.encode(userName, "UTF-8"));
        sb.append("&token=");
        sb.append(URLEncoder.encode(tok, "UTF-8"));
        String url2 = sb.toString();
        this.context.log("File upload - " + file1.length());
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(200, TimeUnit.SECONDS).readTimeout(200, TimeUnit.SECONDS).writeTimeout(200, TimeUnit.SECONDS).followRedirects(true).followSslRedirects(true).build();
        RequestBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("file", file1.getName(), RequestBody.create(MediaType.parse("text/plain"), file1)).addFormDataPart("partyId", "" + files.getPartyId()).addFormDataPart("localId", "" + files.getId()).addFormDataPart("orderId", "" + files.getOrderId()).addFormDataPart("surveyId", "" + files.getSurveyId()).addFormDataPart("fileType", files.getFileType()).addFormDataPart("timestamp", "" + files.getTimestamp()).addFormDataPart("fileDate", CommonUtils.format(files.getFileDate())).build();
        Response respo = client.newCall(new Request.Builder().addHeader("Content-Type", "Charset=UTF-8").url(url2).post(requestBody).build()).execute();
        try {
            jsonObj = new JSONObject(respo.body().string());
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        if (respo.isSuccessful()) {
            System.out.println("image uploaded");
        } else {
            System.out.println("image upload failed");
        }
        return jsonObj;
    }
}
