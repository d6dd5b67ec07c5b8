#!/usr/bin/env python3
"""Stand-in of the cabinet's MCU board (a device), for running the library on a machine without one.

It makes a pseudo-terminal, links its slave end at --link, and speaks the board's framing
(--board 8909 or a64): it keeps lock, door and DC state, answers the state queries and ECHO_STM32,
and writes each frame it gets to --log as "<board> cmd=XX data=XX.." ("bad-crc ..." when the CRC
does not match).
"""
import argparse
import os
import tty

# 8909 board: 42 4B LEN 03 00 CMD DATA.. CRC CRC (LEN = whole frame)
# A64 board:  24 LEN 01 SEQ CMD DATA.. CRC CRC (LEN = LEN, version, SEQ, CMD and data)
ECHO = 0x10
DC_QUERY, DC_REPORT = 0x0E, 0x88


def crc16_alt(data):
    crc = 0xFFFF
    for b in data:
        crc ^= b
        for _ in range(8):
            crc = (crc >> 1) ^ 0xA05A if crc & 1 else crc >> 1
    return bytes([crc >> 8, crc & 0xFF])


class Board:
    def __init__(self, kind, dc_on, version):
        self.kind = kind
        self.locks = [0, 0]  # 1 = open
        self.dc = 1 if dc_on else 0
        self.version = version.encode('ascii')
        self.seq = 0

    def doors(self):
        # each door follows its lock
        return list(self.locks)

    def frame(self, cmd, data):
        if self.kind == 'a64':
            self.seq = (self.seq + 1) & 0xFF
            body = bytes([0x24, 4 + len(data), 0x01, self.seq, cmd]) + bytes(data)
        else:
            body = bytes([0x42, 0x4B, 8 + len(data), 0x03, 0x00, cmd]) + bytes(data)
        return body + crc16_alt(body)

    def handle(self, cmd, data):
        """Returns the answer frames to one command."""
        if cmd == ECHO:
            return [self.frame(ECHO, self.version)]
        if cmd == DC_QUERY:
            return [self.frame(DC_REPORT, [self.dc])]
        if self.kind == 'a64':
            if cmd in (0x04, 0x13, 0x17) and data:
                for lock in {0x04: [0], 0x13: [1], 0x17: [0, 1]}[cmd]:
                    self.locks[lock] = 1 if data[0] == 1 else 0
            answers = {0x06: (0x85, self.locks[0]), 0x15: (0x94, self.locks[1]),
                       0x05: (0x84, self.doors()[0]), 0x14: (0x93, self.doors()[1])}
            if cmd in answers:
                report, state = answers[cmd]
                return [self.frame(report, [state])]
        else:
            if cmd in (0x03, 0x04) and data:
                # this board opens a lock with 0 and closes it with 1
                self.locks[cmd - 0x03] = 1 if data[0] == 0 else 0
            if cmd == 0x06:
                return [self.frame(0x06, self.locks + self.doors())]
        return []


def frames(fd, kind):
    """Yields whole frames read from fd."""
    buf = b''
    while True:
        chunk = os.read(fd, 256)
        if not chunk:
            return
        buf += chunk
        while True:
            start = buf.find(b'\x24' if kind == 'a64' else b'\x42\x4b')
            if start < 0:
                buf = b''
                break
            buf = buf[start:]
            at = 1 if kind == 'a64' else 2
            if len(buf) <= at:
                break
            size = buf[at] + 3 if kind == 'a64' else buf[at]
            if len(buf) < size:
                break
            yield buf[:size]
            buf = buf[size:]


def main():
    parser = argparse.ArgumentParser(description=__doc__)
    parser.add_argument('--link', required=True, help='path to link the serial port at')
    parser.add_argument('--board', choices=['8909', 'a64'], default='8909')
    parser.add_argument('--dc', choices=['on', 'off'], default='on', help='DC power state at start')
    parser.add_argument('--version', default='GT-1.0.0', help='version answered to ECHO_STM32')
    parser.add_argument('--log', required=True, help='file each received frame is written to')
    args = parser.parse_args()

    master, slave = os.openpty()
    tty.setraw(slave)
    tty.setraw(master)
    if os.path.lexists(args.link):
        os.remove(args.link)
    os.symlink(os.ttyname(slave), args.link)
    board = Board(args.board, args.dc == 'on', args.version)
    cmd_at = 4 if args.board == 'a64' else 5
    with open(args.log, 'a', buffering=1) as log:
        log.write('ready\n')
        for frame in frames(master, args.board):
            hex_data = frame[cmd_at + 1:-2].hex()
            if crc16_alt(frame[:-2]) != frame[-2:]:
                log.write('bad-crc %s\n' % frame.hex())
                continue
            log.write('%s cmd=%02x data=%s\n' % (args.board, frame[cmd_at], hex_data))
            for answer in board.handle(frame[cmd_at], frame[cmd_at + 1:-2]):
                os.write(master, answer)


if __name__ == '__main__':
    main()
