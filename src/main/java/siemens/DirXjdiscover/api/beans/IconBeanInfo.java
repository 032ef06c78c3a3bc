/*
 * Supplies bean icons from GIF images whose names are a base given at construction plus a suffix
 * for each icon kind.
 */
package siemens.DirXjdiscover.api.beans;

import java.awt.Image;
import java.beans.SimpleBeanInfo;

public class IconBeanInfo extends SimpleBeanInfo {

	private String m_iconBase  = null;

	public IconBeanInfo(String iconBaseName)
	{
		m_iconBase = iconBaseName;
	}

	@Override
	public Image getIcon(int iconKind) {
		// Without a base name no icon is offered.
		if (m_iconBase == null)
			return null;

        // For base X, a 16x16 color request loads XColor16.gif; unknown kinds return null.
        switch (iconKind) {
            case java.beans.BeanInfo.ICON_COLOR_16x16:
                return loadImage(m_iconBase + "Color16.gif");
            case java.beans.BeanInfo.ICON_COLOR_32x32:
                return loadImage(m_iconBase + "Color32.gif");
            case java.beans.BeanInfo.ICON_MONO_16x16:
                return loadImage(m_iconBase + "Mono16.gif");
            case java.beans.BeanInfo.ICON_MONO_32x32:
                return loadImage(m_iconBase + "Mono32.gif");
        }	
        return null;
	}

}
