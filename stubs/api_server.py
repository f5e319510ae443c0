#!/usr/bin/env python3
"""Stand-in for the app's backend, which can't be had here.

It answers GET /media/<id> (a movie: {"substitles": [...]}) and GET /episodes/<id> (an episode's
stream: {"streamepisode": [...]}) from a catalog JSON file ({"media": {id: ...}, "episodes": {id: ...}}),
404 for an unknown id, and serves the files of a folder so that subtitle links can point at it.

usage: api_server.py CATALOG FOLDER [PORT]   (bound to 127.0.0.1, port 8787 by default)
"""
import functools
import json
import sys
from http.server import SimpleHTTPRequestHandler, ThreadingHTTPServer


class Handler(SimpleHTTPRequestHandler):
    catalog = {}

    def do_GET(self):
        kind, _, key = self.path.strip("/").partition("/")
        if kind not in ("media", "episodes"):
            return super().do_GET()
        entry = self.catalog.get(kind, {}).get(key)
        if entry is None:
            return self.send_error(404)
        body = json.dumps(entry).encode()
        self.send_response(200)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


def main():
    catalog, folder = sys.argv[1], sys.argv[2]
    port = int(sys.argv[3]) if len(sys.argv) > 3 else 8787
    with open(catalog, encoding="utf-8") as f:
        Handler.catalog = json.load(f)
    server = ThreadingHTTPServer(("127.0.0.1", port), functools.partial(Handler, directory=folder))
    print(f"serving {catalog} and {folder} on http://127.0.0.1:{port}/", flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
