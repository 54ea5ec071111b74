// Stand-in for the web page layout of the app's backend, which can't be had here.
package backend;

/** A plain page frame for the pages the app opens in its web views. */
final class Html {

    private Html() {
    }

    static Http.Resp page(String title, String body) {
        return Http.Resp.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<title>" + Http.esc(title) + "</title>"
                + "<style>body{font-family:sans-serif;margin:16px;}table{border-collapse:collapse;}"
                + "td,th{border:1px solid #ccc;padding:4px 8px;text-align:left;}"
                + "input{display:block;margin:6px 0;padding:6px;}.error{color:#b00020;}</style>"
                + "</head><body><h1>" + Http.esc(title) + "</h1>" + body + "</body></html>");
    }

    static String p(String text) {
        return "<p>" + Http.esc(text) + "</p>";
    }

    static String hidden(String name, String value) {
        return "<input type=\"hidden\" name=\"" + Http.esc(name) + "\" value=\"" + Http.esc(value) + "\">";
    }

    static String field(String label, String name, String value) {
        return "<label>" + Http.esc(label) + "<input name=\"" + Http.esc(name) + "\" value=\"" + Http.esc(value) + "\"></label>";
    }
}
