"%1$s"."%2$s" IN (
  SELECT id FROM "rtree_%1$s_%3$s"
  WHERE minx <= %6$s AND maxx >= %4$s AND miny <= %7$s AND maxy >= %5$s
)
