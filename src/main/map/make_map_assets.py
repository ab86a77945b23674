#!/usr/bin/env python3
"""Builds the map's two assets from the sources beside this file.

src/main/assets/zoo_16_18.zip: one MBTiles file, "zoo_16_18.mbtiles", of plain one-colour 256 px
placeholder tiles covering ZooMapActivity's scroll bounds at the zoom levels its tile source declares
(15-18), rows in TMS order.
src/main/assets/roads-gh.zip: the GraphHopper 0.1.1 graph of zoo.osm (walkways joining the data's
points), flat files, CAR encoder, no contraction hierarchies; imported by GraphHopper's own main on
the project's class path (asked of mvn). Run from anywhere: python3 src/main/map/make_map_assets.py"""
import math, os, sqlite3, struct, subprocess, sys, tempfile, zipfile, zlib

HERE = os.path.dirname(os.path.abspath(__file__))
ROOT = os.path.abspath(os.path.join(HERE, "..", "..", ".."))
ASSETS = os.path.join(ROOT, "src", "main", "assets")
NORTH, SOUTH, EAST, WEST = 52.404, 52.3958, 17.0268, 16.9915  # ZooMapActivity BBOX_*
ZOOMS = range(15, 19)
DATE = (2020, 1, 1, 0, 0, 0)


def png(w, h, rgb):
    raw = (b"\x00" + bytes(rgb) * w) * h
    def chunk(t, d):
        return struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d) & 0xffffffff)
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw, 9)) + chunk(b"IEND", b""))


def tile(lat, lon, z):
    n = 2 ** z
    y = (1 - math.log(math.tan(math.radians(lat)) + 1 / math.cos(math.radians(lat))) / math.pi) / 2
    return int((lon + 180) / 360 * n), int(y * n)


def zipped(out, files):
    with zipfile.ZipFile(out, "w", zipfile.ZIP_DEFLATED) as z:
        for name, path in files:
            with open(path, "rb") as f:
                z.writestr(zipfile.ZipInfo(name, date_time=DATE), f.read(), zipfile.ZIP_DEFLATED)
    print("wrote", out)


def build_tiles(tmp):
    path = os.path.join(tmp, "zoo_16_18.mbtiles")
    con = sqlite3.connect(path)
    con.executescript("CREATE TABLE metadata (name TEXT, value TEXT);"
                      "CREATE TABLE tiles (zoom_level INTEGER, tile_column INTEGER, tile_row INTEGER,"
                      " tile_data BLOB, PRIMARY KEY (zoom_level, tile_column, tile_row));")
    con.executemany("INSERT INTO metadata VALUES (?, ?)", [
        ("name", "zoo"), ("format", "png"), ("minzoom", "15"), ("maxzoom", "18"),
        ("bounds", "%s,%s,%s,%s" % (WEST, SOUTH, EAST, NORTH))])
    data = png(256, 256, (240, 235, 231))
    for z in ZOOMS:
        x0, y0 = tile(NORTH, WEST, z)
        x1, y1 = tile(SOUTH, EAST, z)
        con.executemany("INSERT INTO tiles VALUES (?, ?, ?, ?)",
                        [(z, x, 2 ** z - 1 - y, data) for x in range(x0, x1 + 1) for y in range(y0, y1 + 1)])
    con.commit()
    con.close()
    zipped(os.path.join(ASSETS, "zoo_16_18.zip"), [("zoo_16_18.mbtiles", path)])


def build_graph(tmp):
    cp_file = os.path.join(tmp, "cp.txt")
    subprocess.check_call(["mvn", "-B", "-q", "dependency:build-classpath",
                           "-Dmdep.outputFile=" + cp_file], cwd=ROOT)
    gh = os.path.join(tmp, "roads-gh")
    subprocess.check_call(["java", "-cp", open(cp_file).read().strip(), "com.graphhopper.GraphHopper",
                           "osmreader.osm=" + os.path.join(HERE, "zoo.osm"), "graph.location=" + gh,
                           "osmreader.acceptWay=CAR", "prepare.chShortcuts=no"])
    zipped(os.path.join(ASSETS, "roads-gh.zip"),
           [(name, os.path.join(gh, name)) for name in sorted(os.listdir(gh))])


def main():
    os.makedirs(ASSETS, exist_ok=True)
    with tempfile.TemporaryDirectory() as tmp:
        build_tiles(tmp)
        build_graph(tmp)


if __name__ == "__main__":
    sys.exit(main())
