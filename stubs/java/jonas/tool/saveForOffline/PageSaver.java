// Stand-in for Save For Offline's PageSaver: downloads one web page's HTML into a file (no images, scripts or styles).
package jonas.tool.saveForOffline;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class PageSaver {
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS).build();
    private static final Pattern TITLE = Pattern.compile("<title[^>]*>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private final EventCallback callback;
    private String pageTitle;
    private int filesSaved;

    public PageSaver(Context context, EventCallback callback) {
        this.callback = callback;
    }

    /** Forgets the title and progress of the previous page. */
    public void resetState() {
        pageTitle = null;
        filesSaved = 0;
    }

    /**
     * Fetches url and writes its body to outputDirPath/indexFilename, creating the directory.
     * True when the page was saved; a failed request or write is reported to the callback and gives false.
     */
    public boolean getPage(String url, String outputDirPath, String indexFilename) {
        callback.onProgressMessage("Getting HTML file");
        File dir = new File(outputDirPath);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            callback.onFatalError(new IOException("Cannot create " + dir), "Could not create the output directory");
            return false;
        }
        try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                callback.onError("HTTP " + response.code() + " for " + url);
                return false;
            }
            byte[] html = body.bytes();
            try (OutputStream out = new FileOutputStream(new File(dir, indexFilename))) {
                out.write(html);
            }
            filesSaved++;
            // The total is fixed at 1 here because only the HTML is fetched, while Save For
            // Offline's PageSaver reports progress across the linked files it also downloads.
            callback.onProgressChanged(filesSaved, 1, true);
            MediaType type = body.contentType();
            Charset charset = type == null ? StandardCharsets.UTF_8 : type.charset(StandardCharsets.UTF_8);
            // The title is cut out by a regex, so entities such as &amp; stay encoded, while Save
            // For Offline parses the page with jsoup, whose title() decodes them.
            Matcher m = TITLE.matcher(new String(html, charset));
            if (m.find()) {
                pageTitle = m.group(1).trim();
                callback.onPageTitleAvailable(pageTitle);
            }
            callback.onLogMessage("Saved " + url + " to " + new File(dir, indexFilename));
            return true;
        } catch (IOException | IllegalArgumentException e) {
            callback.onFatalError(e, "Could not save " + url);
            return false;
        }
    }

    public interface EventCallback {
        void onProgressChanged(int completed, int max, boolean fileSaved);

        void onProgressMessage(String message);

        void onPageTitleAvailable(String pageTitle);

        void onLogMessage(String message);

        void onError(Throwable error);

        void onError(String errorMessage);

        void onFatalError(Throwable t, String message);
    }
}
