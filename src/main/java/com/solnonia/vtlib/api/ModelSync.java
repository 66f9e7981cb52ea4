/*
 * Generic two-way sync of one model type against one REST endpoint, holding the application
 * context, the endpoint path and a parser that both reads responses and serializes models. Fetches
 * send GET requests through ApiRequests and parse the body; push sends the serialized models with
 * PUT, pushAll with POST, and syncEach sends one request per model. Subclasses supply the endpoint
 * and parser and override the steps that differ.
 */
package com.solnonia.vtlib.api;

import android.accounts.Account;
import android.content.Context;
import android.text.TextUtils;

import com.solnonia.hoslib.model.IModel;
import com.solnonia.vtlib.model.parser.IParser;
import com.solnonia.vtlib.network.ApiRequests;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ModelSync<T extends IModel> {

    private Context context;
    private String endpoint;
    private IParser<T> parser;

    public ModelSync(Context context, String endpoint, IParser<T> parser) {
        // The application context is kept so the sync object does not hold on to an activity or
        // service context.
        this.context = context.getApplicationContext();
        this.endpoint = endpoint;
        this.parser = parser;
    }

    protected Context getContext() {
        return context;
    }

    public String getEndpoint() {
        return endpoint;
    }

    protected IParser<T> getParser() {
        return parser;
    }

    public List<T> fetch(Account account, Map<String, String> requestParams) {
        String json = ApiRequests.getResource(context, account, endpoint, requestParams);
        return parser.parse(json, account);
    }

    public List<T> fetchByIds(Account account, Map<String, String> requestParams, List<Long> serverIds) {
        // Ids are joined with + and no trailing separator, e.g. [5, 9] requests endpoint/5+9.
        String ids = TextUtils.join("+", serverIds);
        String json = ApiRequests.getResource(context, account, endpoint + "/" + ids, requestParams);
        return parser.parse(json, account);
    }

    /**
     * Gets default sync data.
     */
    public List<T> fetchDefault(Account account, Map<String, String> requestParams) {
        return Collections.emptyList();
    }

    /**
     * An empty model list returns without a request, and an empty response returns an immutable
     * empty list, so callers should not add to the result.
     */
    public List<T> push(Account account, List<T> models, Map<String, String> requestParams) {
        List<T> result = new ArrayList<T>();
        if (models.size() == 0) {
            return result;
        }

        String xml = parser.serialize(models);
        // The whole list goes in one PUT; the result is whatever the server returns, parsed, not
        // the passed models.
        String response = ApiRequests.putXml(context, account, endpoint, requestParams, xml);
        if (TextUtils.isEmpty(response)) {
            return Collections.emptyList();
        } else {
            return parser.parse(response, account);
        }
    }

    /**
     * Sends one request per model.
     * @param account
     * @param models
     * @return the server's model for each request, or the original model where the server returned none
     */
    public List<T> syncEach(Account account, List<T> models) {
        List<T> resultModels = new ArrayList<T>();
        for (T model : models) {
            long serverId = serverIdOf(model);
            String urlSuffix = endpoint + "/" + serverId;
            // The request for each model is a delete of endpoint/serverId, whose response is
            // parsed as that model's new state.
            String res = ApiRequests.deleteResource(context, account, urlSuffix);
            List<T> responseModels = parser.parse(res, account);
            if (responseModels.isEmpty()) {
                resultModels.add(model);
            } else {
                resultModels.add(responseModels.get(0));
            }
        }
        return resultModels;
    }

    /**
     * Hook for subclasses whose id for this URL differs from the model's server id.
     */
    protected long serverIdOf(T model) {
        return model.getServerId();
    }

    public List<T> pushAll(Account account, List<T> models) {
        // One POST carries all models; an empty list sends nothing and returns an immutable empty
        // list.
        if (models.size() > 0) {
            String xml = parser.serialize(models);
            String response = ApiRequests.postXml(context, account, endpoint, xml);
            return parser.parse(response, account);
        }

        return Collections.emptyList();
    }
}
