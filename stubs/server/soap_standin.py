#!/usr/bin/env python3
"""Stand-in for the two SOAP services the app calls (MailService, AppImageLoader), for runs and tests
on this machine; point the app at it with the system property clockvault.serviceHost (or
ServiceCredentials.serviceHost) = "http://127.0.0.1:<port>".
  SendMail(EmailId, Password): records the mail it is asked to send (to whom, and the passcode it
      carries) as one JSON line in the --mails file; sends nothing.
  GetAppsData(UserId, Password, PackageId, FolderName, CallActionName): lists the .png files of
      <root>/admin/apps/<PackageId>/<FolderName>/, which a GET of the same path then serves.
usage: soap_standin.py [--port N] [--root DIR] [--mails FILE]   (port 0 picks a free one)
Prints "port N" once it listens."""
import argparse, http.server, json, os
from xml.etree import ElementTree as ET
from xml.sax.saxutils import escape

SOAP = "http://schemas.xmlsoap.org/soap/envelope/"
ENVELOPE = ('<?xml version="1.0" encoding="utf-8"?><soap:Envelope xmlns:soap="%s"><soap:Body>%%s'
            '</soap:Body></soap:Envelope>' % SOAP)


class Handler(http.server.BaseHTTPRequestHandler):
    def do_POST(self):
        body = ET.fromstring(self.rfile.read(int(self.headers.get("Content-Length", 0))))
        call = list(body.find("{%s}Body" % SOAP))[0]
        method = call.tag.split("}")[-1]
        args = {child.tag.split("}")[-1]: child.text or "" for child in call}
        if method == "SendMail":
            with open(opts.mails, "a") as f:
                f.write(json.dumps({"to": args["EmailId"], "passcode": args["Password"]}) + "\n")
            items = ["sent"]
        else:  # GetAppsData
            folder = os.path.join(opts.root, "admin", "apps", args["PackageId"], args["FolderName"])
            items = sorted(n for n in os.listdir(folder) if n.endswith(".png")) if os.path.isdir(folder) else []
        result = "".join("<string>%s</string>" % escape(i) for i in items)
        answer = '<{0}Response xmlns="{0}"><{0}Result>{1}</{0}Result></{0}Response>'.format(method, result)
        self.reply(200, "text/xml; charset=utf-8", (ENVELOPE % answer).encode())

    def do_GET(self):
        path = os.path.join(opts.root, self.path.lstrip("/"))
        if not os.path.isfile(path):
            return self.reply(404, "text/plain", b"not found")
        with open(path, "rb") as f:
            self.reply(200, "image/png", f.read())

    def reply(self, status, kind, data):
        self.send_response(status)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def log_message(self, *args):
        pass


if __name__ == "__main__":
    p = argparse.ArgumentParser()
    p.add_argument("--port", type=int, default=8080)
    p.add_argument("--root", default=".")
    p.add_argument("--mails", default="sent_mails.jsonl")
    opts = p.parse_args()
    server = http.server.HTTPServer(("127.0.0.1", opts.port), Handler)
    print("port %d" % server.server_address[1], flush=True)
    server.serve_forever()
