"""Stand-in for the content server, for trying the library on this machine. It answers from
data.json and, as billing can't be had here, every purchase as unpaid."""
import json
import os
import sys
import uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit
from xml.sax.saxutils import escape

DATA = json.load(open(os.path.join(os.path.dirname(__file__), 'data.json')))
ISSUES = sorted(DATA['issues'], key=lambda i: i['streetDate'], reverse=True)
DATA['issue'] = {i['issueGroup']: i for i in ISSUES}
TOKENS, BOOKMARKS, PUSH = {}, {}, set()
DONE = 200, {}


def status(code, message):
    return code, {'code': code, 'message': message}


def answer(path, p, q):
    name, _, key = path.partition('/')
    if key and name in DATA:
        found = DATA[name].get(key)
        if found is None:
            return status(404, 'unknown ' + key)
        if name == 'stream':
            found = dict(found, id=key, articles=[DATA['content'][a] for a in found['articles']])
        if name == 'video':
            found = {'videos': [v for v in found if v['type'] in p('types').split(',')
                                and v['quality'] <= int(p('max_quality'))]}
        return 200, found
    if path == 'setup':
        return 200, {'latestIssue': ISSUES[0]['issueGroup'],
                     'issueTypes': sorted({i['type'] for i in ISSUES})}
    if path == 'kiosk':
        return 200, {'subscriber': p('permission') == '1', 'issues': ISSUES}
    if path == 'issues':
        return 200, {'issues': [i for i in ISSUES
                                if i['type'] == p('type') and i['streetDate'] >= p('street_date')]}
    if path == 'search':
        types = q.get('article_type')
        hits = [a for a in DATA['content'].values() if (not types or a['type'] in types)
                and p('query').casefold() in (a['title'] + ' ' + a['text']).casefold()]
        start = int(p('page')) * int(p('page_size'))
        return 200, {'total': len(hits), 'articles': hits[start:start + int(p('page_size'))]}
    if path == 'bookmarks/token':
        return 200, {'token': TOKENS.setdefault(p('client'), uuid.uuid4().hex)}
    if path == 'bookmarks':
        kept = BOOKMARKS.setdefault(p('client'), {})
        for b in json.loads(p('bookmarks') or '[]'):
            if b['created'] >= kept.get(b['articleId'], b)['created']:
                kept[b['articleId']] = b
        return 200, {'bookmarks': sorted(kept.values(), key=lambda b: b['created'])}
    if path in ('feedback', 'dvd'):
        if not p('email') or path == 'feedback' and not p('feedback'):
            return status(400, 'empty')
        return DONE
    if path == 'push/register':
        PUSH.add(p('token'))
        return DONE
    if path == 'push/remove':
        if p('token') not in PUSH:
            return status(404, 'unknown token')
        PUSH.remove(p('token'))
        return DONE
    if name == 'purchase':
        return status(402, 'not paid')
    return status(404, 'unknown ' + path)


class Handler(BaseHTTPRequestHandler):
    def do_GET(self, form=''):
        url = urlsplit(self.path)
        q = parse_qs(url.query)
        q.update(parse_qs(form))
        p = lambda name: q.get(name, [''])[0]
        if url.path.startswith('/digimag/'):
            entry, code = url.path[9:].rstrip('s'), 200
            body = '<%ss>%s</%ss>' % (entry, ''.join('<%s>%s</%s>' % (entry, escape(i), entry)
                                                     for i in DATA[entry].get(p('user'), [])), entry)
        else:
            code, body = answer(url.path[len('/zsdb/4/'):], p, q)
            body = json.dumps(body)
        self.send_response(code)
        self.end_headers()
        self.wfile.write(body.encode())

    def do_POST(self):
        self.do_GET(self.rfile.read(int(self.headers['Content-Length'])).decode())


if __name__ == '__main__':
    ThreadingHTTPServer(('127.0.0.1', int(sys.argv[1])), Handler).serve_forever()
