#!/usr/bin/python3
"""Stand-in of the cabinet's IP cameras (devices), one per node address on loopback.

For each --node N it serves, on PREFIX.N (default prefix 127.0.0.):
  - HTTP on port 80: /cfg.cgi?User=U&Psd=P&MsgID=M answers 401 unless U and P are the node's login
    (admin/admin, or as --login N:USER:PASSWORD gives). MsgID 20 answers a JPEG it makes, behind HTTP
    Basic auth with that login too; MsgID 30 to 34 answer 200. Each request it lets in is written to
    --log as "node=N MsgID=M unix_time_stamp=T".
  - RTSP on port 554, path /0: H.264 video, served by GStreamer's RTSP server.
  - /stub/stop-video (HTTP): the node stops sending video, as a camera that hangs would.
Needs Debian's python3-gi, gir1.2-gst-rtsp-server-1.0 and GStreamer's base, good and ugly plugins.
"""
import argparse
import base64
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

import gi

gi.require_version('Gst', '1.0')
gi.require_version('GstRtspServer', '1.0')
from gi.repository import GLib, Gst, GstRtspServer  # noqa: E402

VIDEO = ('( videotestsrc is-live=true ! video/x-raw,width=320,height=240,framerate=15/1 '
         '! valve name=valve ! x264enc tune=zerolatency speed-preset=ultrafast key-int-max=15 '
         '! rtph264pay name=pay0 pt=96 config-interval=1 )')


def make_jpeg():
    pipeline = Gst.parse_launch('videotestsrc num-buffers=1 ! video/x-raw,width=320,height=240 '
                                '! jpegenc ! appsink name=sink')
    pipeline.set_state(Gst.State.PLAYING)
    sample = pipeline.get_by_name('sink').emit('pull-sample')
    buffer = sample.get_buffer()
    data = buffer.extract_dup(0, buffer.get_size())
    pipeline.set_state(Gst.State.NULL)
    return data


class Node:
    def __init__(self, number, address):
        self.number = number
        self.valves = []
        self.stopped = False
        server = GstRtspServer.RTSPServer()
        server.set_address(address)
        server.set_service('554')
        factory = GstRtspServer.RTSPMediaFactory()
        factory.set_launch(VIDEO)
        factory.connect('media-configure', self.on_media)
        server.get_mount_points().add_factory('/0', factory)
        server.attach(None)
        self.server = server

    def on_media(self, factory, media):
        valve = media.get_element().get_by_name('valve')
        valve.set_property('drop', self.stopped)
        self.valves.append(valve)

    def stop_video(self):
        self.stopped = True
        for valve in self.valves:
            valve.set_property('drop', True)


def serve_http(node, address, jpeg, log, lock, login):
    auth = 'Basic ' + base64.b64encode(login.encode()).decode()

    class Handler(BaseHTTPRequestHandler):
        def do_GET(self):
            url = urlparse(self.path)
            query = parse_qs(url.query)
            if url.path == '/stub/stop-video':
                node.stop_video()
                return self.answer(200, b'stopped')
            msg_id = query.get('MsgID', [''])[0]
            if url.path == '/cfg.cgi' and '%s:%s' % (query.get('User', [''])[0], query.get('Psd', [''])[0]) != login:
                return self.answer(401, b'wrong login')
            with lock:
                log.write('node=%d MsgID=%s unix_time_stamp=%s\n'
                          % (node.number, msg_id, query.get('unix_time_stamp', [''])[0]))
            if url.path != '/cfg.cgi':
                return self.answer(404, b'not found')
            if msg_id == '20':
                if self.headers.get('Authorization') != auth:
                    return self.answer(401, b'unauthorized', {'WWW-Authenticate': 'Basic realm="camera"'})
                return self.answer(200, jpeg, {'Content-Type': 'image/jpeg'})
            if msg_id in ('30', '31', '32', '33', '34'):
                return self.answer(200, b'ok')
            return self.answer(400, b'unknown MsgID')

        def answer(self, code, body, headers=None):
            self.send_response(code)
            for key, value in (headers or {}).items():
                self.send_header(key, value)
            self.send_header('Content-Length', str(len(body)))
            self.end_headers()
            self.wfile.write(body)

        def log_message(self, *args):
            pass

    server = ThreadingHTTPServer((address, 80), Handler)
    threading.Thread(target=server.serve_forever, daemon=True).start()


def main():
    parser = argparse.ArgumentParser(description=__doc__, formatter_class=argparse.RawDescriptionHelpFormatter)
    parser.add_argument('--node', type=int, action='append', required=True, help='node number, e.g. 31')
    parser.add_argument('--prefix', default='127.0.0.', help='address prefix the node completes')
    parser.add_argument('--log', required=True, help='file each HTTP request is written to')
    parser.add_argument('--login', action='append', default=[], help='NODE:USER:PASSWORD, else admin:admin')
    args = parser.parse_args()
    Gst.init(None)
    jpeg = make_jpeg()
    lock = threading.Lock()
    logins = dict(entry.split(':', 1) for entry in args.login)
    with open(args.log, 'a', buffering=1) as log:
        for number in args.node:
            address = args.prefix + str(number)
            serve_http(Node(number, address), address, jpeg, log, lock, logins.get(str(number), 'admin:admin'))
        log.write('ready\n')
        GLib.MainLoop().run()


if __name__ == '__main__':
    main()
