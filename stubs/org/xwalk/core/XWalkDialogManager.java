// Stand-in for Crosswalk's XWalkDialogManager (not served): only a parameter type here.
package org.xwalk.core;

public class XWalkDialogManager {
}
