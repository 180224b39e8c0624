// Stand-in for aws-android-sdk-lex (not served): com.amazonaws.services.lexrts.AmazonLexRuntimeClient, called members
// only. postText is the Lex runtime's PostText call: a JSON POST signed (SigV4, service "lex") with the given credentials.
package com.amazonaws.services.lexrts;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.DefaultRequest;
import com.amazonaws.auth.AWS4Signer;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.http.HttpMethodName;
import com.amazonaws.regions.Region;
import com.amazonaws.services.lexrts.model.Button;
import com.amazonaws.services.lexrts.model.GenericAttachment;
import com.amazonaws.services.lexrts.model.PostTextRequest;
import com.amazonaws.services.lexrts.model.PostTextResult;
import com.amazonaws.services.lexrts.model.ResponseCard;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AmazonLexRuntimeClient {
    private final AWSCredentialsProvider credentials;
    private String region = "us-east-1";
    private String endpoint = "https://runtime.lex.us-east-1.amazonaws.com";

    public AmazonLexRuntimeClient(AWSCredentialsProvider credentials) {
        this.credentials = credentials;
    }

    public void setRegion(Region region) {
        this.region = region.getName();
        endpoint = "https://runtime.lex." + this.region + ".amazonaws.com";
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    /**
     * Unlike the SDK client, which maps error replies to typed exceptions such as
     * NotFoundException or BadRequestException, this stub turns any status of 300 or above into a
     * plain AmazonServiceException. That exception holds the reply body and status, and other
     * failures become AmazonClientException.
     */
    public PostTextResult postText(PostTextRequest request) {
        try {
            JSONObject body = new JSONObject().put("inputText", request.inputText);
            if (request.sessionAttributes != null) body.put("sessionAttributes", new JSONObject(request.sessionAttributes));
            byte[] bytes = body.toString().getBytes("UTF-8");
            DefaultRequest<PostTextRequest> signed = new DefaultRequest<>(request, "AmazonLexRuntime");
            signed.setHttpMethod(HttpMethodName.POST);
            signed.setEndpoint(URI.create(endpoint));
            signed.setResourcePath("/bot/" + enc(request.botName) + "/alias/" + enc(request.botAlias) + "/user/"
                    + enc(request.userId) + "/text");
            signed.setContent(new ByteArrayInputStream(bytes));
            signed.addHeader("Content-Type", "application/json");
            signed.addHeader("Content-Length", String.valueOf(bytes.length));
            AWS4Signer signer = new AWS4Signer();
            signer.setServiceName("lex");
            signer.setRegionName(region);
            signer.sign(signed, credentials.getCredentials());
            HttpURLConnection connection = (HttpURLConnection) new URL(endpoint + signed.getResourcePath()).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            for (Map.Entry<String, String> header : signed.getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            OutputStream out = connection.getOutputStream();
            out.write(bytes);
            out.close();
            int status = connection.getResponseCode();
            String reply = read(status < 300 ? connection.getInputStream() : connection.getErrorStream());
            if (status >= 300) {
                AmazonServiceException e = new AmazonServiceException(reply);
                e.setStatusCode(status);
                throw e;
            }
            return result(new JSONObject(reply));
        } catch (AmazonServiceException e) {
            throw e;
        } catch (Exception e) {
            throw new com.amazonaws.AmazonClientException("Lex request failed: " + e.getMessage(), e);
        }
    }

    private static String enc(String part) throws Exception {
        return URLEncoder.encode(part == null ? "" : part, "UTF-8");
    }

    private static String read(InputStream in) throws Exception {
        if (in == null) return "";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        in.close();
        return out.toString("UTF-8");
    }

    /**
     * Reads only message, dialogState, responseCard and sessionAttributes; fields the SDK result
     * also carries, such as intentName and slots, are dropped.
     */
    private static PostTextResult result(JSONObject reply) {
        ResponseCard card = null;
        JSONObject cardJson = reply.optJSONObject("responseCard");
        if (cardJson != null) {
            List<GenericAttachment> attachments = new ArrayList<>();
            JSONArray list = cardJson.optJSONArray("genericAttachments");
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject a = list.optJSONObject(i);
                List<Button> buttons = new ArrayList<>();
                JSONArray b = a.optJSONArray("buttons");
                for (int j = 0; b != null && j < b.length(); j++) {
                    buttons.add(new Button(b.optJSONObject(j).optString("text"), b.optJSONObject(j).optString("value")));
                }
                attachments.add(new GenericAttachment(a.optString("title", null), a.optString("imageUrl", null), buttons));
            }
            card = new ResponseCard(attachments);
        }
        Map<String, String> attributes = new HashMap<>();
        JSONObject session = reply.optJSONObject("sessionAttributes");
        if (session != null) {
            for (Iterator<String> keys = session.keys(); keys.hasNext(); ) {
                String key = keys.next();
                attributes.put(key, session.optString(key));
            }
        }
        return new PostTextResult(reply.optString("message", null), reply.optString("dialogState", null), card, attributes);
    }
}
