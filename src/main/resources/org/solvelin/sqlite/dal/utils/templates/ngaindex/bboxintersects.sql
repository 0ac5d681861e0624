"%1$s"."%2$s" IN (
  SELECT geom_id FROM nga_geometry_index
  WHERE table_name = '%1$s' AND min_x <= %6$s AND max_x >= %4$s AND min_y <= %7$s AND max_y >= %5$s
)
