/*
 * Asks an update server about this app's version, language and package and parses the JSON reply
 * into a URL, a message and optional in-app data. check() resets the results, sends an HTTPS GET
 * and parses the body. The getters and needToShowMessage then read what that check left behind.
 */
package com.briratra.model.version;

import android.net.Uri;

import com.briratra.model.utils.WebUtils;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

class VersionChecker {

  private int currentVersion;
  private String urlToVisit;
  private String messageToDisplay;
  private String inApp;

  VersionChecker() {
    resetResult();
  }

  /**
   * Expects a JSON object with string fields "url" and "text". A missing field, a malformed body
   * or an empty body is wrapped in IllegalStateException, so callers catch a single type.
   */
  private void parseResponse(String serverResponse) {
    try {
      JSONObject jObject = new JSONObject(serverResponse);
      urlToVisit = jObject.getString("url");
      messageToDisplay = jObject.getString("text");

      tryGetInApp();
    } catch (JSONException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * A URL such as "inapp:abc" gives inApp "abc" and an empty urlToVisit, which makes
   * needToShowMessage false.
   */
  private void tryGetInApp(){
    final String inAppKey = "inapp:";
    if (urlToVisit.isEmpty() || !urlToVisit.startsWith(inAppKey))
      return;

    inApp = urlToVisit.substring(inAppKey.length());
    urlToVisit = "";
  }

  /**
   * inApp is not cleared here; it keeps its value until a later "inapp:" URL replaces it.
   */
  private void resetResult() {
    messageToDisplay = "";
    urlToVisit = "";
  }

  /**
   * The connection manager is shut down in finally, whether the request succeeds or throws. A
   * response with no entity returns "", which then fails parsing.
   */
  private String sendRequest(String language, String package_name) throws IOException, IllegalStateException {

    HttpClient httpClient = WebUtils.getMofixHttpClient();

    Uri uri = new Uri.Builder()
            .scheme("https")
            .authority("updates.example")
            .path("check_vers/check_vers.php")
            .appendQueryParameter("vers", "" + currentVersion)
            .appendQueryParameter("lang", language)
            .appendQueryParameter("package", package_name)
            .build();

    HttpGet request = new HttpGet(uri.toString());
    try {
      HttpResponse response = httpClient.execute(request);
      HttpEntity entity = response.getEntity();
      String strResponse;
      if (entity != null) {
        strResponse = EntityUtils.toString(entity);
      } else
        strResponse = "";
      return strResponse;
    } finally {
      httpClient.getConnectionManager().shutdown();
    }
  }

  /**
   * currentVersion must be set before sendRequest, which reads it for the vers query parameter.
   */
  public void check(final int currentVersion, final String language, final String packageName)
          throws IOException, IllegalStateException {
    resetResult();

    this.currentVersion = currentVersion;
    String serverResponse = sendRequest(language, packageName);
    parseResponse(serverResponse);
  }

  String getUrlToVisit() {
    return urlToVisit;
  }

  String getMessageToDisplay() {
    return messageToDisplay;
  }

  String getInApp() {
    return inApp;
  }

  /**
   * True only when both the URL and the text are non-empty.
   */
  boolean needToShowMessage() {
    return !urlToVisit.equals("") && !messageToDisplay.equals("");
  }
}
