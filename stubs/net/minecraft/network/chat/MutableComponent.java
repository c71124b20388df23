// Stand-in for Minecraft's MutableComponent: a component that styles can be added to.
package net.minecraft.network.chat;

import java.util.IllegalFormatException;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private final String literal;
    private final String key;
    private final Object[] args;
    private ChatFormatting style;

    MutableComponent(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    /**
     * Keeps only the latest formatting, replacing any earlier one; in the game, each withStyle
     * call is applied on top of the existing style.
     */
    public MutableComponent withStyle(ChatFormatting style) {
        this.style = style;
        return this;
    }

    public ChatFormatting getStyle() { return style; }

    @Override
    public String getString() {
        if (literal != null) return literal;
        String pattern = Language.getInstance().getOrDefault(key);
        Object[] plain = new Object[args.length];
        for (int i = 0; i < args.length; i++) plain[i] = args[i] instanceof Component c ? c.getString() : String.valueOf(args[i]);
        try {
            return String.format(pattern, plain);
        } catch (IllegalFormatException e) {
            return pattern;
        }
    }

    @Override
    public String toString() { return getString(); }
}
