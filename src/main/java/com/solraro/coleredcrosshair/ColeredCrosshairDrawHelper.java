/*
 * Draws a GUI texture with an ARGB tint by calling whichever drawing method class_332 offers at
 * runtime, found through reflection. All lookups run once in static initializers, and any method
 * or class that is missing leaves its field null instead of failing. Both drawColoredTexture entry
 * points choose a call from the renderer argument's type. A RenderPipeline instance takes the
 * modern overload with the color passed directly. A Function takes the legacy drawGuiTexture call
 * wrapped in a RenderSystem shader color, or else a legacy sprite call after the texture is
 * resolved to a class_1058 through a field of the context. Every draw is bracketed by
 * ColeredCrosshairRenderState begin and end calls.
 */
package com.solraro.coleredcrosshair;

import com.mojang.blaze3d.systems.RenderSystem;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.function.Function;

import net.minecraft.class_1058;
import net.minecraft.class_2960;
import net.minecraft.class_332;

public final class ColeredCrosshairDrawHelper {
    /**
     * Null when the class is absent. The modern lookups below then receive a null parameter type
     * and also come out null, so this field must stay declared before them.
     */
    private static final Class<?> MODERN_PIPELINE_CLASS = findClass("com.mojang.blaze3d.pipeline.RenderPipeline");
    private static final Method SHADER_COLOR_METHOD = findShaderColorMethod();
    /**
     * Modern overload taking pipeline, texture, x, y, width, height and color. It is null unless a
     * public method of class_332 has exactly these parameter types.
     */
    private static final Method MODERN_DRAW_SIMPLE = findPublicMethod(
            class_332.class,
            "drawGuiTexture",
            MODERN_PIPELINE_CLASS,
            class_2960.class,
            int.class,
            int.class,
            int.class,
            int.class,
            int.class
    );
    /**
     * The region variant adds texture width, texture height, u and v before the screen rectangle,
     * giving ten arguments after the pipeline.
     */
    private static final Method MODERN_DRAW_REGION = findPublicMethod(
            class_332.class,
            "drawGuiTexture",
            MODERN_PIPELINE_CLASS,
            class_2960.class,
            int.class,
            int.class,
            int.class,
            int.class,
            int.class,
            int.class,
            int.class,
            int.class,
            int.class
    );
    /**
     * The legacy overloads take no color argument, so their callers apply the tint through the
     * shader color instead.
     */
    private static final Method LEGACY_DRAW_SIMPLE = findPublicMethod(
            class_332.class,
            "drawGuiTexture",
            Function.class,
            class_2960.class,
            int.class,
            int.class,
            int.class,
            int.class
    );
    private static final Method LEGACY_DRAW_REGION = findPublicMethod(
            class_332.class,
            "drawGuiTexture",
            Function.class,
            class_2960.class,
            int.class,
            int.class,
            int.class,
            int.class,
            int.class,
            int.class,
            int.class,
            int.class
    );
    /**
     * Sprite fallback that does take a color, but it needs a class_1058 looked up from the texture
     * first.
     */
    private static final Method LEGACY_DRAW_SPRITE_STRETCHED = findPublicMethod(
            class_332.class,
            "drawSpriteStretched",
            Function.class,
            class_1058.class,
            int.class,
            int.class,
            int.class,
            int.class,
            int.class
    );
    /**
     * Searched among declared methods, so it may be non-public; the lookup makes it accessible.
     */
    private static final Method LEGACY_DRAW_SPRITE_REGION = findDeclaredMethod(
            class_332.class,
            "drawSpriteRegion",
            Function.class,
            class_1058.class,
            int.class,
            int.class,
            int.class,
            int.class,
            int.class,
            int.class,
            int.class,
            int.class,
            int.class
    );
    /**
     * The sprite getter below reads this field while it initializes, so this declaration must stay
     * first.
     */
    private static final Field LEGACY_GUI_ATLAS_FIELD = findGuiAtlasField();
    private static final Method LEGACY_GUI_ATLAS_GET_SPRITE = findGuiAtlasGetSprite();

    private ColeredCrosshairDrawHelper() {
    }

    public static void drawColoredTexture(
            class_332 context,
            Object renderer,
            class_2960 texture,
            int x,
            int y,
            int width,
            int height,
            int color
    ) {
        // Checks run in the order modern, legacy textured, legacy sprite. A null renderer matches
        // none of them and reaches the exception.
        if (isModernRenderer(renderer) && MODERN_DRAW_SIMPLE != null) {
            invoke(context, MODERN_DRAW_SIMPLE, prepend(renderer, new Object[]{texture, x, y, width, height, color}));
            return;
        }

        if (isLegacyRenderer(renderer) && LEGACY_DRAW_SIMPLE != null) {
            // The color is not passed to the call; it is set as the shader color for the duration
            // of the draw and reset afterwards.
            withShaderColor(color, () -> invoke(context, LEGACY_DRAW_SIMPLE,
                    prepend(renderer, new Object[]{texture, x, y, width, height})));
            return;
        }

        if (isLegacyRenderer(renderer) && LEGACY_DRAW_SPRITE_STRETCHED != null) {
            // Throws IllegalStateException if the atlas field or its getter was not found, or if
            // the field holds null on this context.
            class_1058 sprite = getLegacyGuiSprite(context, texture);
            invoke(context, LEGACY_DRAW_SPRITE_STRETCHED,
                    prepend(renderer, new Object[]{sprite, x, y, width, height, color}));
            return;
        }

        throw new IllegalStateException("No compatible DrawContext#drawGuiTexture overload found");
    }

    public static void drawColoredTexture(
            class_332 context,
            Object renderer,
            class_2960 texture,
            int textureWidth,
            int textureHeight,
            int u,
            int v,
            int x,
            int y,
            int width,
            int height,
            int color
    ) {
        if (isModernRenderer(renderer) && MODERN_DRAW_REGION != null) {
            // The argument order follows MODERN_DRAW_REGION's parameter list exactly, because
            // reflection matches arguments by position.
            invoke(context, MODERN_DRAW_REGION,
                    prepend(renderer, new Object[]{texture, textureWidth, textureHeight, u, v, x, y, width, height, color}));
            return;
        }

        if (isLegacyRenderer(renderer) && LEGACY_DRAW_REGION != null) {
            withShaderColor(color, () -> invoke(context, LEGACY_DRAW_REGION,
                    prepend(renderer, new Object[]{texture, textureWidth, textureHeight, u, v, x, y, width, height})));
            return;
        }

        if (isLegacyRenderer(renderer) && LEGACY_DRAW_SPRITE_REGION != null) {
            class_1058 sprite = getLegacyGuiSprite(context, texture);
            // Same nine-argument layout as the legacy region call, followed by the color.
            invoke(context, LEGACY_DRAW_SPRITE_REGION,
                    prepend(renderer, new Object[]{sprite, textureWidth, textureHeight, u, v, x, y, width, height, color}));
            return;
        }

        throw new IllegalStateException("No compatible DrawContext#drawGuiTexture overload found");
    }

    /**
     * For example, a renderer plus six values becomes a seven-element array, with the renderer at
     * index 0 for the leading parameter.
     */
    private static Object[] prepend(Object first, Object[] rest) {
        Object[] fullArgs = new Object[rest.length + 1];
        fullArgs[0] = first;
        System.arraycopy(rest, 0, fullArgs, 1, rest.length);
        return fullArgs;
    }

    private static void invoke(class_332 context, Method method, Object[] args) {
        try {
            // The finally block pairs every begin with an end, whether the call returns or throws.
            ColeredCrosshairRenderState.beginInternalGuiDraw();
            method.invoke(context, args);
        } catch (IllegalAccessException | InvocationTargetException e) {
            // InvocationTargetException wraps any exception thrown inside the drawing method
            // itself, so those failures also surface as this RuntimeException.
            throw new RuntimeException("Failed to draw colored crosshair texture", e);
        } finally {
            ColeredCrosshairRenderState.endInternalGuiDraw();
        }
    }

    /**
     * getMethods lists public methods, inherited ones included. Parameter types must be identical,
     * so a subtype or a boxed type does not match, and the first match is returned.
     */
    private static Method findPublicMethod(Class<?> owner, String name, Class<?>... parameterTypes) {
        if (owner == null) {
            return null;
        }

        for (Method method : owner.getMethods()) {
            if (!method.getName().equals(name)) {
                continue;
            }

            Class<?>[] candidateTypes = method.getParameterTypes();
            if (candidateTypes.length != parameterTypes.length) {
                continue;
            }

            // A missing (null) parameter type never matches
            boolean matches = true;
            for (int i = 0; i < candidateTypes.length; i++) {
                if (parameterTypes[i] == null || candidateTypes[i] != parameterTypes[i]) {
                    matches = false;
                    break;
                }
            }

            if (matches) {
                return method;
            }
        }

        return null;
    }

    /**
     * getDeclaredMethods covers owner's own methods of any visibility, but none it inherits.
     */
    private static Method findDeclaredMethod(Class<?> owner, String name, Class<?>... parameterTypes) {
        if (owner == null) {
            return null;
        }

        for (Method method : owner.getDeclaredMethods()) {
            if (!method.getName().equals(name)) {
                continue;
            }

            Class<?>[] candidateTypes = method.getParameterTypes();
            if (candidateTypes.length != parameterTypes.length) {
                continue;
            }

            boolean matches = true;
            for (int i = 0; i < candidateTypes.length; i++) {
                if (parameterTypes[i] == null || candidateTypes[i] != parameterTypes[i]) {
                    matches = false;
                    break;
                }
            }

            if (matches) {
                method.setAccessible(true);
                return method;
            }
        }

        return null;
    }

    /**
     * Looks up a public method taking four floats, trying setShaderColor before
     * setShaderTextureColor. Returns null if neither exists.
     */
    private static Method findShaderColorMethod() {
        try {
            return RenderSystem.class.getMethod("setShaderColor", float.class, float.class, float.class, float.class);
        } catch (NoSuchMethodException ignored) {
        }

        try {
            return RenderSystem.class.getMethod("setShaderTextureColor", float.class, float.class, float.class, float.class);
        } catch (NoSuchMethodException ignored) {
        }

        return null;
    }

    private static void withShaderColor(int color, Runnable action) {
        // Without a shader color method the draw still happens, but untinted.
        if (SHADER_COLOR_METHOD == null) {
            action.run();
            return;
        }

        // The channels are unpacked as ARGB. For example, 0x80FF0000 gives alpha 128/255, about
        // 0.502, red 1.0, green 0 and blue 0.
        float alpha = ((color >>> 24) & 0xFF) / 255.0F;
        float red = ((color >>> 16) & 0xFF) / 255.0F;
        float green = ((color >>> 8) & 0xFF) / 255.0F;
        float blue = (color & 0xFF) / 255.0F;
        invokeShaderColor(red, green, blue, alpha);
        try {
            action.run();
        } finally {
            // Resets to opaque white even when the draw throws, so the tint does not carry into
            // later rendering.
            invokeShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        }
    }

    private static void invokeShaderColor(float red, float green, float blue, float alpha) {
        try {
            // The receiver is null because the method is invoked as a static.
            SHADER_COLOR_METHOD.invoke(null, red, green, blue, alpha);
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new RuntimeException("Failed to set shader color", e);
        }
    }

    /**
     * Returns null when the class is absent, instead of throwing.
     */
    private static Class<?> findClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ignored) {
            return null;
        }
    }

    private static boolean isLegacyRenderer(Object renderer) {
        // Any Function qualifies, whatever its type arguments, while null fails instanceof.
        return renderer instanceof Function;
    }

    private static boolean isModernRenderer(Object renderer) {
        // False when the pipeline class is absent, so the modern overloads can never be chosen in
        // that case.
        return MODERN_PIPELINE_CLASS != null && renderer != null && MODERN_PIPELINE_CLASS.isInstance(renderer);
    }

    private static class_1058 getLegacyGuiSprite(class_332 context, class_2960 texture) {
        if (LEGACY_GUI_ATLAS_FIELD == null || LEGACY_GUI_ATLAS_GET_SPRITE == null) {
            throw new IllegalStateException("Legacy GUI atlas access is unavailable");
        }

        try {
            // Reads the atlas object from this context instance; the lookup made the field
            // accessible.
            Object guiAtlas = LEGACY_GUI_ATLAS_FIELD.get(context);
            if (guiAtlas == null) {
                throw new IllegalStateException("Legacy GUI atlas manager is unavailable");
            }
            // The getter found below returns class_1058 from one class_2960 argument, so this cast
            // matches its declared return type.
            return (class_1058) LEGACY_GUI_ATLAS_GET_SPRITE.invoke(guiAtlas, texture);
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new RuntimeException("Failed to resolve legacy GUI sprite", e);
        }
    }

    /**
     * Picks the first declared field of class_332 whose type has a public method that takes one
     * class_2960 and returns class_1058. The method is matched by signature, not by name.
     */
    private static Field findGuiAtlasField() {
        for (Field field : class_332.class.getDeclaredFields()) {
            if (findInstanceMethod(field.getType(), class_1058.class, class_2960.class) != null) {
                field.setAccessible(true);
                return field;
            }
        }

        return null;
    }

    private static Method findGuiAtlasGetSprite() {
        if (LEGACY_GUI_ATLAS_FIELD == null) {
            return null;
        }

        // Repeats the same signature search on the chosen field's type, so it finds the getter
        // that qualified that field.
        return findInstanceMethod(LEGACY_GUI_ATLAS_FIELD.getType(), class_1058.class, class_2960.class);
    }

    /**
     * Matches only on return type and exact parameter types, ignores the method name, and returns
     * the first hit from getMethods.
     */
    private static Method findInstanceMethod(Class<?> owner, Class<?> returnType, Class<?>... parameterTypes) {
        for (Method method : owner.getMethods()) {
            if (method.getReturnType() != returnType) {
                continue;
            }

            Class<?>[] candidateTypes = method.getParameterTypes();
            if (candidateTypes.length != parameterTypes.length) {
                continue;
            }

            boolean matches = true;
            for (int i = 0; i < candidateTypes.length; i++) {
                if (candidateTypes[i] != parameterTypes[i]) {
                    matches = false;
                    break;
                }
            }

            if (matches) {
                return method;
            }
        }

        return null;
    }
}
