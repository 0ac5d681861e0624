SELECT COUNT(*) AS "rows", MIN(minx) AS minx, MIN(miny) AS miny, MAX(maxx) AS maxx, MAX(maxy) AS maxy
FROM "rtree_%1$s_%2$s"
