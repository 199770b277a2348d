import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * The URL holder class.
 *
 */

class ResourceUrl {

    URL url;


    /**
     * Constructs a ResourceUrl from an address resolved against the base URL.
     *
     * @param baseUrl The base URL
     * @param url     The address
     */
    ResourceUrl(URL baseUrl, String url)
        throws java.io.IOException {
	resolveUrl(baseUrl, url);
    }

    /**
     * Constructs a ResourceUrl to an relative URL
     *
     * @param baseUrl The base URL
     * @param docBase The auxiliary base where all relative
     *                URL's are located.
     * @param url     The relative URL
     */
    ResourceUrl(URL baseUrl, String docBase, String url)
        throws java.io.IOException {

	if (docBase == null)
	    docBase = "";

	if (url.indexOf("file:") == -1 &&
	    url.indexOf("http:") == -1 &&
	    url.indexOf("https:") == -1 &&
	    url.indexOf("mailto:") == -1) {
        
	    // relative url
	    if (!docBase.endsWith("/"))
		docBase = docBase + "/";

	    if (url.indexOf('/') == 0)
		url = url.substring(1);

	    resolveUrl(baseUrl, docBase + url);

	} else
	    resolveUrl(baseUrl, url);
    }

    public String toString() {
	return url.toString();
    }

    // Resolves a ResourceUrl, can be both absolute or relative
    //
    private void resolveUrl(URL baseUrl, String address)
        throws java.io.IOException {

	String href = address;

	if (href.indexOf("file:") == -1 &&
	    href.indexOf("http:") == -1 &&
	    href.indexOf("https:") == -1 &&
	    href.indexOf("mailto:") == -1) {

	    // relative url
	    if (href.indexOf("/") == 0)
		href = href.substring(1);

	    if (baseUrl == null)
		throw new java.io.IOException(
                                    "JURLSCv1:Error creating URL " + address);
	    else                
		href = baseUrl.toString() + href;
	}

        String requestedURL;
	if (href.indexOf("file:") != 0)
            requestedURL = replaceSpacesWithPercent20(href);
        else
            requestedURL = replacePercent20WithSpaces(href);
	url = new URL(requestedURL);
    }    


    private String replaceSpacesWithPercent20( String url ) {
        String result = url;
    int index;
    String prefix;
    String postfix;

    for(;;) {
       index = result.indexOf( ' ' );
       if( index == -1 ) break;
        prefix = result.substring( 0, index );
        postfix = result.substring( index + 1 );
        result = prefix + "%20" + postfix;
    }
        return result;
    }


    private String replacePercent20WithSpaces( String url ) {
        String result = url;
	int index;
	String prefix;
	String postfix;

	for(;;) {
	   index = result.indexOf( "%20" );
	   if( index == -1 ) break;
	    prefix = result.substring( 0, index );
	    postfix = result.substring( index + 3 );
	    result = prefix + " " + postfix;
	}

        return result;
    }

    InputStream openStream() throws IOException {
        return url.openStream();
    }
}
