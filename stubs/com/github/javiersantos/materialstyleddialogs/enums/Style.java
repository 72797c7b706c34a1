// Stands in for MaterialStyledDialogs' Style enum (com.github.javiersantos:MaterialStyledDialogs), which no
// reachable registry serves: the header layouts a styled dialog can take.
package com.github.javiersantos.materialstyleddialogs.enums;

public enum Style {
    HEADER_WITH_ICON,
    HEADER_WITH_TITLE
}
