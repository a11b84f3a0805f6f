package net.lorravik.tools.os;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The orders whose points were earned, as handed to PointsReceiver.onEarnPoints.
 */
public class EarnPointsOrderList extends ArrayList<Serializable> {
}
