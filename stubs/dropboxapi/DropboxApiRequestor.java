// Stand-in for the Dropbox SDK's HTTPS transport when the SDK's host points at DropboxApiServer,
// the local replacement of the Dropbox API: the SDK's own requestor, over plain HTTP to the
// replacement's host:port (the SDK's hosts take no port).
package dropboxapi;

import com.dropbox.core.http.StandardHttpRequestor;

import java.io.IOException;
import java.net.HttpURLConnection;

public class DropboxApiRequestor extends StandardHttpRequestor {

    private final String hostAndPort;

    public DropboxApiRequestor(String hostAndPort) {
        super(Config.DEFAULT_INSTANCE);
        this.hostAndPort = hostAndPort;
    }

    @Override
    protected HttpURLConnection prepRequest(String url, Iterable<Header> headers, boolean streaming) throws IOException {
        return super.prepRequest(url.replaceFirst("^https://[^/]+", "http://" + hostAndPort), headers, streaming);
    }
}
