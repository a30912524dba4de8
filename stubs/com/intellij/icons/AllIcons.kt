// Stand-in for the IntelliJ Platform IDE: missing art is a blank placeholder.
package com.intellij.icons

import java.awt.image.BufferedImage
import javax.swing.Icon
import javax.swing.ImageIcon

object AllIcons {
    object General {
        val ProjectStructure: Icon = ImageIcon(BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB))
    }
}
