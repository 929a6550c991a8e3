/*
 * Registers with the Mod Menu API and hands it the config screen factory built by
 * ColeredCrosshairPlatform.
 */
package com.solraro.coleredcrosshair;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

public class ColeredCrosshairModMenu implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return ColeredCrosshairPlatform.createConfigScreenFactory();
    }
}
