# Stand-in for the cloud server that the SDK posts to: it keeps check codes, IM users and uploaded files in
# memory and prints on standard output what the real server would deliver to a phone or an app.
# Start: python3 stubs/cloud_server.py [port]   (default 8090, on 127.0.0.1)
import json
import re
import secrets
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

codes, users, files = {}, {}, {}


def say(line):
    print(line, flush=True)


class CloudServer(BaseHTTPRequestHandler):
    def read_body(self):
        if self.headers.get('Transfer-Encoding', '').lower() != 'chunked':
            return self.rfile.read(int(self.headers.get('Content-Length', 0)))
        body = b''
        while size := int(self.rfile.readline().split(b';')[0], 16):
            body += self.rfile.read(size)
            self.rfile.readline()
        while self.rfile.readline().strip():
            pass
        return body

    def reply(self, status, body, content_type='application/json'):
        if content_type == 'application/json':
            body = json.dumps(body).encode()
        self.send_response(status)
        self.send_header('Content-Type', content_type)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        name = self.path.removeprefix('/oss/files/')
        if name in files:
            self.reply(200, files[name], 'application/octet-stream')
        else:
            self.reply(404, {'msg': 'no such file'})

    def do_POST(self):
        body = self.read_body()
        if self.path == '/oss/upload':
            self.reply(*self.upload(body))
        else:
            self.reply(*self.call(self.path, json.loads(body or b'{}')))

    def upload(self, body):
        boundary = b'--' + self.headers.get_param('boundary').encode()
        for part in body.split(boundary)[1:-1]:
            head, _, data = part[2:-2].partition(b'\r\n\r\n')
            if b'name="file"' in head:
                name = secrets.token_hex(8) + '-' + re.search(rb'filename="([^"]*)"', head).group(1).decode()
                files[name] = data
                return 200, {'url': f'http://{self.headers["Host"]}/oss/files/{name}'}
        return 400, {'msg': 'no part named file'}

    def call(self, path, params):
        if path == '/sms/sendCheckCode':
            codes[params['mbl_no']] = code = f'{secrets.randbelow(10 ** 6):06d}'
            say(f'SMS to {params["mbl_no"]} (template {params["tpl_id"]}): check code {code}')
        elif path == '/sms/validateCheckCode':
            if codes.get(params['mbl_no']) != params['chk_no']:
                return 400, {'msg': 'wrong check code'}
            del codes[params['mbl_no']]
        elif path == '/sms/sendSms':
            say(f'SMS to {params.pop("mbl_no")} (template {params.pop("tpl_id")}): {params}')
        elif path == '/appInfo/sendAppPushInfo':
            say(f'push to {params["to_user_no"]}: {params}')
        elif path == '/appInfo/sendAppImInfo':
            say(f'IM from {params["from_user_no"]} to {params["to_user_no"]}: {params}')
        elif path == '/appInfo/addOrUpdAppImUser':
            token = secrets.token_hex(16)
            users[params['from_user_no']] = dict(params, token=token)
            say(f'IM user {params["from_user_no"]} kept, token {token}')
            return 200, {'token': token}
        else:
            return 404, {'msg': 'no such path'}
        return 200, {}


ThreadingHTTPServer(('127.0.0.1', int(sys.argv[1]) if len(sys.argv) > 1 else 8090), CloudServer).serve_forever()
