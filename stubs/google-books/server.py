"""Stand-in for the Google Books API v1 (volumes search and volume lookup).

Used by the tests and the start script, because the real API can't be
reached here. Serves the volumes in books.json (next to this file):

    GET /books/v1/volumes?q=...&startIndex=...&maxResults=...
    GET /books/v1/volumes/<id>

Run: python3 server.py <port>   (listens on 127.0.0.1 only; port 0 picks one)
"""
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlsplit

HOST = "127.0.0.1"
PREFIX = "/books/v1/volumes"
MAX_RESULTS_CAP = 40  # Google's upper limit for maxResults

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "books.json"),
          encoding="utf-8") as f:
    BOOKS = json.load(f)
BY_ID = {book["id"]: book for book in BOOKS}


def searchable_fields(book):
    info = book.get("volumeInfo", {})
    fields = [info.get("title", ""), info.get("publisher", "")]
    fields += info.get("authors", []) + info.get("categories", [])
    fields += [i.get("identifier", "") for i in info.get("industryIdentifiers", [])]
    return [field.lower() for field in fields]


def matches(book, words):
    fields = searchable_fields(book)
    return all(any(word in field for field in fields) for word in words)


def error_body(code, message):
    return {"error": {"code": code, "message": message}}


class Handler(BaseHTTPRequestHandler):
    def log_message(self, format, *args):
        pass  # keep test output quiet

    def send_json(self, status, body):
        data = json.dumps(body, ensure_ascii=False).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=UTF-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        url = urlsplit(self.path)
        if url.path == PREFIX:
            self.search(parse_qs(url.query))
        elif url.path.startswith(PREFIX + "/") and "/" not in url.path[len(PREFIX) + 1:]:
            book = BY_ID.get(unquote(url.path[len(PREFIX) + 1:]))
            if book is None:
                self.send_json(404, error_body(404, "The volume ID could not be found."))
            else:
                self.send_json(200, book)
        else:
            self.send_json(404, error_body(404, "Not Found"))

    def search(self, params):
        words = " ".join(params.get("q", [])).lower().split()
        if not words:
            self.send_json(400, error_body(400, "Missing query."))
            return
        try:
            start = int(params.get("startIndex", ["0"])[0])
            count = int(params.get("maxResults", ["10"])[0])
            if start < 0 or count < 0:
                raise ValueError
        except ValueError:
            self.send_json(400, error_body(400, "Invalid value for startIndex or maxResults."))
            return
        found = [book for book in BOOKS if matches(book, words)]
        body = {"kind": "books#volumes", "totalItems": len(found)}
        page = found[start:start + min(count, MAX_RESULTS_CAP)]
        if page:  # Google leaves "items" out when there is nothing to return
            body["items"] = page
        self.send_json(200, body)


def main():
    if len(sys.argv) != 2:
        sys.exit("usage: python3 server.py <port>")
    server = ThreadingHTTPServer((HOST, int(sys.argv[1])), Handler)
    print("listening on %s:%d" % (HOST, server.server_address[1]), flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()


if __name__ == "__main__":
    main()
