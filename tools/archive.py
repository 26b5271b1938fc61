"""Writes the archive format that Resources reads (see Resources.entry and readObject).

An archive: u16 entry count N, N + 1 u32 offsets counted from the end of that table, then the
entries. An object entry: a type byte (0 byte[], 1 int[], 2 byte[][], 3 int[][]), then a u32
length and the items; a table holds a u32 row count and its rows. Everything is little-endian.
"""
import os
import struct

RESOURCES = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')


def write(name, entries):
    """Writes src/main/resources/<name> from a list of bytes entries."""
    offsets = [0]
    for e in entries:
        offsets.append(offsets[-1] + len(e))
    data = struct.pack('<H', len(entries)) + struct.pack('<%dI' % len(offsets), *offsets) + b''.join(entries)
    with open(os.path.join(RESOURCES, name), 'wb') as f:
        f.write(data)


def _bytes(a):
    return struct.pack('<I', len(a)) + bytes(v & 0xFF for v in a)


def _ints(a):
    return struct.pack('<I%di' % len(a), len(a), *a)


def byte_array(a):
    return b'\0' + _bytes(a)


def int_array(a):
    return b'\1' + _ints(a)


def byte_table(rows):
    return b'\2' + struct.pack('<I', len(rows)) + b''.join(_bytes(r) for r in rows)


def int_table(rows):
    return b'\3' + struct.pack('<I', len(rows)) + b''.join(_ints(r) for r in rows)
