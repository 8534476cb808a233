/*
 * Stand-in for the virtualisation server (the remote host that runs deployed virts and commands
 * other machines). It answers the routes that SvpServerClient calls from what it was sent:
 * deployments, their zips, tags and the activity log are kept in memory; start and stop change the
 * state it reports. It runs no virt, so transaction logs stay empty.
 */
package com.welvitro.servicev.virtserver;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.welvitro.servicev.core.ApiVersionLoader;
import com.welvitro.servicev.core.model.ActivityLog;
import com.welvitro.servicev.core.model.DeploymentSummary;
import com.welvitro.servicev.core.model.DeploymentTag;
import com.welvitro.servicev.core.model.DeploymentTagUsage;
import com.welvitro.servicev.core.model.RemoteVirtState;
import com.welvitro.servicev.core.model.VirtServerError;
import com.welvitro.servicev.core.model.VirtUpdateSummary;
import com.welvitro.servicev.core.model.impl.DeploymentMetadata;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

public class VirtServerStandIn {

    public static final int DEFAULT_PORT = 9090;

    private final ObjectMapper json = new ObjectMapper();
    private final HttpServer server;
    private final String password;
    private final int runningVirtsAllowed;
    private final Map<String, Deployment> deployments = new LinkedHashMap<>();
    private final Set<DeploymentTag> tags = new LinkedHashSet<>();
    private final List<ActivityLog> activityLog = new ArrayList<>();
    private final AtomicLong nextId = new AtomicLong(1);

    private static class Deployment {
        DeploymentSummary summary;
        byte[] zip;
    }

    private static class Reply {
        final int status;
        final Object body;

        Reply(int status, Object body) {
            this.status = status;
            this.body = body;
        }
    }

    /**
     * @param password the password a request must carry (raw or as Basic), or null to let all in
     */
    public VirtServerStandIn(int port, String password, int runningVirtsAllowed) throws IOException {
        this.password = password;
        this.runningVirtsAllowed = runningVirtsAllowed;
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/api/" + ApiVersionLoader.VERSION, this::handle);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        VirtServerStandIn standIn = new VirtServerStandIn(port, args.length > 1 ? args[1] : null, 1);
        standIn.start();
        System.out.println("Virt server stand-in listening on " + standIn.getUrl());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The URL to hand to SvpServerClient. */
    public String getUrl() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            if (!authorized(exchange.getRequestHeaders().getFirst("Authorization"))) {
                reply = new Reply(401, "Wrong credentials");
            } else {
                synchronized (this) {
                    reply = route(exchange);
                }
            }
        } catch (Exception e) {
            reply = new Reply(500, e.toString());
        }
        byte[] body;
        if (reply.body instanceof byte[]) {
            body = (byte[]) reply.body;
        } else if (reply.body instanceof String) {
            body = ((String) reply.body).getBytes(StandardCharsets.UTF_8);
        } else {
            body = json.writeValueAsBytes(reply.body);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
        }
        exchange.sendResponseHeaders(reply.status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private boolean authorized(String header) {
        if (password == null) {
            return true;
        }
        if (header != null && header.startsWith("Basic ")) {
            String userAndPassword = new String(Base64.getDecoder().decode(header.substring(6)), StandardCharsets.UTF_8);
            header = userAndPassword.substring(userAndPassword.indexOf(':') + 1);
        }
        return password.equals(header);
    }

    private Reply route(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String base = exchange.getHttpContext().getPath();
        String[] path = exchange.getRequestURI().getRawPath().substring(base.length()).split("/");
        String query = exchange.getRequestURI().getQuery();
        byte[] body = exchange.getRequestBody().readAllBytes();

        if (path.length == 2 && path[1].equals("tags")) {
            if (method.equals("POST")) {
                DeploymentTag tag = json.readValue(body, DeploymentTag.class);
                tags.add(tag);
                return log(new Reply(201, tag), "created tag " + tag.getName(), null);
            }
            if ("showUsage=true".equals(query)) {
                List<DeploymentTagUsage> usage = new ArrayList<>();
                for (DeploymentTag tag : tags) {
                    int count = 0;
                    for (Deployment deployment : deployments.values()) {
                        count += deployment.summary.getVirtItem().getTags().contains(tag) ? 1 : 0;
                    }
                    usage.add(new DeploymentTagUsage(tag, count));
                }
                return new Reply(200, usage);
            }
            return new Reply(200, tags);
        }
        if (path.length == 3 && path[1].equals("tags")) {
            DeploymentTag tag = new DeploymentTag(decode(path[2]));
            if (!tags.remove(tag)) {
                return notFound("tag '" + tag.getName() + "'");
            }
            DeploymentTag newTag = method.equals("PUT") ? json.readValue(body, DeploymentTag.class) : null;
            if (newTag != null) {
                tags.add(newTag);
            }
            for (Deployment deployment : deployments.values()) {
                List<DeploymentTag> deploymentTags = deployment.summary.getVirtItem().getTags();
                if (deploymentTags.remove(tag) && newTag != null) {
                    deploymentTags.add(newTag);
                }
            }
            return log(new Reply(200, newTag == null ? "" : newTag), method + " tag " + tag.getName(), null);
        }
        if (path.length == 3 && path[1].equals("info") && path[2].equals("activity-log")) {
            return new Reply(200, activityLog);
        }
        if (path.length < 2 || !path[1].equals("deployments")) {
            return notFound(exchange.getRequestURI().getPath());
        }
        if (path.length == 2) {
            if (method.equals("POST")) {
                String virtId = query == null ? null : decode(query.substring(query.indexOf('=') + 1));
                RemoteVirtState state = new RemoteVirtState(virtId);
                state.setTitle(virtId);
                Deployment deployment = new Deployment();
                deployment.summary = new DeploymentSummary(state, exchange.getRequestHeaders().getFirst("Content-Type"),
                        String.valueOf(nextId.getAndIncrement()));
                deployment.zip = body;
                deployments.put(deployment.summary.getDeploymentID(), deployment);
                return log(new Reply(201, deployment.summary), "deployed " + virtId, deployment);
            }
            List<DeploymentSummary> summaries = new ArrayList<>();
            for (Deployment deployment : deployments.values()) {
                summaries.add(deployment.summary);
            }
            Map<String, Object> list = new LinkedHashMap<>();
            list.put("Deployment Summary List", summaries);
            list.put("Number of Concurrent Running Virts Allowed", runningVirtsAllowed);
            return new Reply(200, list);
        }

        Deployment deployment = deployments.get(path[2]);
        if (deployment == null) {
            return notFound("deployment '" + path[2] + "'");
        }
        RemoteVirtState state = deployment.summary.getVirtItem();
        String sub = String.join("/", Arrays.copyOfRange(path, 3, path.length));
        switch (method + " " + sub) {
            case "PUT ":
                deployment.zip = body;
                return log(new Reply(200, new VirtUpdateSummary(deployment.summary)), "redeployed", deployment);
            case "DELETE ":
                deployments.remove(path[2]);
                return log(new Reply(200, ""), "undeployed", deployment);
            case "PUT metadata":
                DeploymentMetadata metadata = json.readValue(body, DeploymentMetadata.class);
                state.setTitle(metadata.getName());
                state.setDescription(metadata.getDescription());
                return log(new Reply(200, deployment.summary), "changed metadata", deployment);
            case "POST metadata/tags":
                DeploymentTag tag = json.readValue(body, DeploymentTag.class);
                tags.add(tag);
                if (!state.getTags().contains(tag)) {
                    state.getTags().add(tag);
                }
                return log(new Reply(201, deployment.summary), "tagged " + tag.getName(), deployment);
            case "GET metadata/tags":
                return new Reply(200, deployment.summary);
            case "POST start":
                if (!state.isRunning() && runningCount() >= runningVirtsAllowed) {
                    return new Reply(403, "The number of concurrent running virts allowed is " + runningVirtsAllowed);
                }
                state.setRunningAndResetTimerAndCounter(true);
                return log(new Reply(200, deployment.summary), "started", deployment);
            case "POST stop":
                state.setRunningAndResetTimerAndCounter(false);
                return log(new Reply(200, deployment.summary), "stopped", deployment);
            case "GET transaction-log":
                return new Reply(200, new ArrayList<>());
            case "GET virt":
                exchange.getResponseHeaders().set("X-Auto-Start-Virt", String.valueOf(state.isRunning()));
                return new Reply(200, deployment.zip);
            default:
                if (sub.startsWith("metadata/tags/") && method.equals("DELETE")) {
                    state.getTags().remove(new DeploymentTag(decode(path[5])));
                    return log(new Reply(200, deployment.summary), "untagged " + decode(path[5]), deployment);
                }
                if (sub.startsWith("results/log/")) {
                    return notFound("exchange " + path[5]);
                }
                return notFound(exchange.getRequestURI().getPath());
        }
    }

    private int runningCount() {
        int running = 0;
        for (Deployment deployment : deployments.values()) {
            running += deployment.summary.getVirtItem().isRunning() ? 1 : 0;
        }
        return running;
    }

    private Reply log(Reply reply, String action, Deployment deployment) {
        activityLog.add(new ActivityLog(System.currentTimeMillis(), "defaultUser", action,
                deployment == null ? null : deployment.summary.getDeploymentID()));
        return reply;
    }

    private Reply notFound(String what) {
        return new Reply(404, new VirtServerError("No " + what + " on this server"));
    }

    private static String decode(String part) {
        return URLDecoder.decode(part.replace("+", "%2B"), StandardCharsets.UTF_8);
    }
}
