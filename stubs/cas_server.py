#!/usr/bin/env python3
"""Stand-in for the CAS single sign-on server, which can't be had here. It is not CAS:
a login form that takes a login name (no password) and sends the browser back to the
service with a ticket, and /cas/serviceValidate answering in the CAS 2.0 protocol for
the tickets it issued (each once, for its service); any other ticket is refused.

Run: python3 stubs/cas_server.py [port]   (default 8443, plain HTTP on localhost)"""
import html
import secrets
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

NS = 'xmlns:cas="http://www.yale.edu/tp/cas"'
tickets = {}  # ticket -> (login name, service)


class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'

    def answer(self, status, body, ctype='text/html; charset=utf-8', location=None):
        data = body.encode('utf-8')
        self.send_response(status)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(data)))
        if location:
            self.send_header('Location', location)
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        url = urlsplit(self.path)
        q = {k: v[0] for k, v in parse_qs(url.query).items()}
        if url.path == '/cas/login':
            service = html.escape(q.get('service', ''), quote=True)
            self.answer(200, '<!DOCTYPE html><html><head><meta charset="utf-8"><title>CAS stand-in</title></head><body>'
                             '<form method="post" action="/cas/login"><input type="hidden" name="service" value="%s">'
                             '<label>Login name <input name="username"></label> <button>Sign in</button></form>'
                             '</body></html>' % service)
        elif url.path == '/cas/serviceValidate':
            found = tickets.pop(q.get('ticket', ''), None)
            if found and found[1] == q.get('service'):
                body = ('<cas:authenticationSuccess><cas:user>%s</cas:user></cas:authenticationSuccess>'
                        % html.escape(found[0]))
            else:
                body = ('<cas:authenticationFailure code="INVALID_TICKET">ticket %s not recognized</cas:authenticationFailure>'
                        % html.escape(q.get('ticket', '')))
            self.answer(200, '<cas:serviceResponse %s>%s</cas:serviceResponse>' % (NS, body), 'text/xml; charset=utf-8')
        else:
            self.answer(404, 'not found', 'text/plain')

    def do_POST(self):
        length = int(self.headers.get('Content-Length', 0))
        form = {k: v[0] for k, v in parse_qs(self.rfile.read(length).decode('utf-8')).items()}
        service, username = form.get('service', ''), form.get('username', '').strip()
        if urlsplit(self.path).path != '/cas/login' or not service or not username:
            return self.answer(400, 'login name and service are required', 'text/plain')
        ticket = 'ST-' + secrets.token_hex(16)
        tickets[ticket] = (username, service)
        self.answer(302, '', location=service + ('&' if '?' in service else '?') + 'ticket=' + ticket)


if __name__ == '__main__':
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8443
    ThreadingHTTPServer(('localhost', port), Handler).serve_forever()
