// Stand-in for the sign-up chat and support chat of the app's backend, which can't be had here.
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import backend.Model.ChatProgress;
import backend.Model.ChatStep;
import backend.Model.Session;
import backend.Model.Upload;
import backend.Model.User;

/**
 * The sign-up chat runs the script of the seed file ("signupChat") for the signed-in user, or for a new customer
 * whose phone the sign-in didn't know: text questions answered
 * by buttons, typed input or photos. Answers fill the user's name and documents; the "submit" step validates the
 * account. Also the chat photos and the support chat page.
 */
final class ChatApi {

    private final Store s;

    private ChatApi(Store s) {
        this.s = s;
    }

    static void register(Router r, Store s) {
        ChatApi a = new ChatApi(s);
        r.add("GET", "/api/signup/conversation", (req, p) -> a.conversation(req));
        r.add("POST", "/api/signup/answer", (req, p) -> a.answer(req));
        r.add("GET", "/api/signup/image/{id}", (req, p) -> a.image(p.get("id")));
        r.add("GET", "/chat/webview/html", (req, p) -> a.supportChat(req));
    }

    /** The signed-in user, or the new customer whose phone the sign-in didn't know. */
    private User customer(Http.Req req) {
        Session session = s.session(req);
        User u = session == null ? null : s.newCustomers.get(session.userId);
        return u != null ? u : s.requireUser(req);
    }

    private ChatProgress progress(User u) {
        ChatProgress c = s.chats.get(u.id);
        if (c == null) {
            c = new ChatProgress();
            s.chats.put(u.id, c);
        }
        if (c.current < s.chatSteps.size()) {
            String id = s.chatSteps.get(c.current).id;
            if (!c.requestedAt.containsKey(id)) c.requestedAt.put(id, s.now());
        }
        return c;
    }

    private Http.Resp conversation(Http.Req req) {
        ChatProgress c = progress(customer(req));
        List<Object> steps = new ArrayList<>();
        for (int i = 0; i <= Math.min(c.current, s.chatSteps.size() - 1); i++) steps.add(step(s.chatSteps.get(i), c));
        return Http.Resp.json(Js.obj("Steps", steps));
    }

    /** A step as the app's ChatRegistrationResponse.Step; an answered one shows the answer in its items. */
    private JsonObject step(ChatStep step, ChatProgress c) {
        Long asked = c.requestedAt.get(step.id);
        String requested = Render.localIso(s, asked == null ? s.now() : asked);
        List<Object> requests = new ArrayList<>();
        for (String text : step.texts) requests.add(Js.obj("Type", "Text", "Text", text, "Requested", requested));
        String answer = c.answers.get(step.id);
        List<Object> items = new ArrayList<>();
        if (answer == null) {
            for (String[] it : step.items) items.add(Js.obj("Text", it[0], "Opt", it[2], "Data", it[1]));
        } else if ("Photo".equals(step.answerType)) {
            for (String id : c.photoIds.get(step.id)) items.add(Js.obj("Text", "", "Data", id));
        } else if ("Input".equals(step.answerType)) {
            items.add(Js.obj("Text", "", "Opt", step.items.isEmpty() ? null : step.items.get(0)[2], "Data", answer));
        } else {
            for (String[] it : step.items) if (it[1].equals(answer)) items.add(Js.obj("Text", it[0], "Opt", it[2], "Data", it[1]));
        }
        Long answeredAt = c.answeredAt.get(step.id);
        return Js.obj("Id", step.id, "Requests", requests, "Answer", Js.obj(
                "Type", step.answerType,
                "Answered", answeredAt == null ? null : Render.localIso(s, answeredAt),
                "Requested", requested,
                "Items", items));
    }

    private Http.Resp answer(Http.Req req) {
        User u = customer(req);
        ChatProgress c = progress(u);
        Http.Multipart mp = req.multipart();
        JsonObject model = Http.lenientJson(mp.fields.get("model"));
        if (c.current >= s.chatSteps.size()) throw new Http.ApiError(400, "The registration chat is already finished");
        ChatStep step = s.chatSteps.get(c.current);
        if (!step.id.equals(Js.str(model, "Id", ""))) throw new Http.ApiError(400, "This question is already answered");
        String data = Js.str(model, "Data", "").trim();
        if ("Photo".equals(step.answerType)) {
            List<String> ids = new ArrayList<>();
            for (String[] it : step.items) {
                byte[] photo = mp.files.get(it[1]);
                if (!AuthApi.isImage(photo)) throw new Http.ApiError(400, "Attach the photo: " + it[0]);
                Upload up = new Upload();
                up.id = s.newId("img");
                up.data = photo;
                up.contentType = (photo[0] & 0xFF) == 0x89 ? "image/png" : "image/jpeg";
                s.uploads.put(up.id, up);
                ids.add(up.id);
                u.documents.put(it[1], photo);
            }
            c.photoIds.put(step.id, ids);
            data = String.join(",", ids);
        } else if ("Input".equals(step.answerType)) {
            if (data.isEmpty()) throw new Http.ApiError(400, "Please answer the question");
        } else {
            boolean known = false;
            for (String[] it : step.items) known |= it[1].equals(data);
            if (!known) throw new Http.ApiError(400, "Choose one of the answers");
        }
        if ("firstName".equals(step.field)) u.firstName = data;
        if ("surname".equals(step.field)) u.surname = data;
        if ("submit".equals(step.field)) {
            if (u.documents.isEmpty()) throw new Http.ApiError(400, "Send the photos of your documents first");
            u.validated = true;
            s.users.put(u.id, u);
            s.newCustomers.remove(u.id);
            s.console("Chat registration of " + u.id + " submitted: the account is validated");
        }
        c.answers.put(step.id, data);
        c.answeredAt.put(step.id, s.now());
        c.current++;
        JsonObject finished = step(step, c);
        JsonObject next = null;
        if (c.current < s.chatSteps.size()) {
            c.requestedAt.put(s.chatSteps.get(c.current).id, s.now());
            next = step(s.chatSteps.get(c.current), c);
        }
        return Http.Resp.json(Js.obj("Finished", finished, "Next", next));
    }

    private Http.Resp image(String id) {
        Upload up = s.uploads.get(id);
        if (up == null) throw new Http.ApiError(404, "The image is not found");
        return Http.Resp.bytes(up.contentType, up.data);
    }

    private Http.Resp supportChat(Http.Req req) {
        User u = s.user(req);
        JsonObject company = Js.child(s.branding, "company");
        String body = Html.p(u == null ? "Hello!" : "Hello, " + (u.firstName.isEmpty() ? "dear customer" : u.firstName) + "!")
                + Html.p(Js.str(s.server, "chatWelcome", ""))
                + Html.p("Phone: " + Js.str(company, "phoneNumber", "") + ", e-mail: " + Js.str(company, "email", ""));
        return Html.page(Js.str(company, "name", "Support"), body);
    }
}
