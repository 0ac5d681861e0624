CREATE VIRTUAL TABLE "rtree_%1$s_%2$s" USING rtree(id, minx, maxx, miny, maxy)
