/*
 * Draws a digital clock skin with one shader program. loadRegions binds the obj_part_ex attributes
 * and uniforms, resolves named regions to indices, and caches the regions whose sizes later steps
 * need. draw then renders layers in a fixed order: face, week, battery, alarm, AM/PM, hour,
 * minute, seconds and date. After each layer that changes the colour, inversion, texture offset or
 * position uniforms, it sets them back. Most state is static and shared by all instances, and draw
 * renders nothing until loadRegions has loaded the shader. Digits are picked by sliding the
 * texture offset along a strip in steps of the h1 alternate region's height.
 */
package unnamed;

import com.lansavan.digitalclocksbatterysavewallpaper.LansaVanRenderer;

public class Renderer extends SkinBase {
    public static ColorVector tempTransform;
    public static Vector2 clockScale;
    public static Vector2 texScale;
    public static Vector2 originOffset;
    public static RegionCache clockfaceCache;
    public static RegionCache hour1Cache;
    public static RegionCache batLevelCache;
    public static RegionCache weekCache;
    public static RegionCache alarmCache;

    public static Vector2 tempVector;
    public static Vector2 aspectScale;

    public static ColorVector offsetMatrix;

    public static ShaderProgram shader;
    public static ShaderVariable scaleUniform = ShaderVariable.EMPTY;
    public static ShaderVariable scaleLocalUniform = ShaderVariable.EMPTY;
    public static ShaderVariable texScaleUniform = ShaderVariable.EMPTY;
    public static ShaderVariable alphaUniform = ShaderVariable.EMPTY;
    public static ShaderVariable hasMaskUniform = ShaderVariable.EMPTY;
    public static ShaderVariable invertUniform = ShaderVariable.EMPTY;
    public static ShaderVariable colorUniform = ShaderVariable.EMPTY;
    public static ShaderVariable textureOffsetUniform = ShaderVariable.EMPTY;

    public static ShaderVariable textureDiffuseUniform = ShaderVariable.EMPTY;
    public static ShaderVariable textureMaskUniform = ShaderVariable.EMPTY;

    static public int clockfaceIndex = -1;
    static public int amPmGenIndex = -1;
    static public int amIndex = -1;
    static public int pmIndex = -1;
    static public int weekGenIndex = -1;
    static public int weekIndex = -1;
    static public int batteryIndex = -1;
    static public int batLevelGenIndex = -1;
    static public int batLevelIndex = -1;
    static public int alarmIndex = -1;

    static public int monthDayIndex = -1;

    static public int hour1Index = -1;
    static public int hour2Index = -1;
    static public int dateDigit1Index = -1;
    static public int minute1Index = -1;
    static public int minute2Index = -1;
    static public int dateDigit2Index = -1;
    static public int second1Index = -1;
    static public int second2Index = -1;
    static public int month1Index = -1;
    static public int month2Index = -1;
    static public int dateDelIndex = -1;
    static public int day1Index = -1;
    static public int day2Index = -1;

    public static TextureRegion clockfaceRegion;

    public static float appliedScale = 0.0f;
    public static float roundedScale = 0.0f;

    public static TextureRegion weekRegion = null;
    public static TextureRegion hour1Region;
    public static TextureRegion batLevelRegion = null;
    public static TextureRegion weekStepRegion = null;
    public static TextureRegion alarmRegion = null;

    public boolean showSeconds;
    public float invertValue = 0.0f;

    /**
     * Every construction reassigns the shared static vectors, matrices and caches, so the objects
     * made by the most recently built instance are the ones in use. The caches are bound to this
     * instance.
     */
    public Renderer() {
        super();
        tempTransform = new ColorVector();
        clockScale = new Vector2(1.0f, 1.0f);
        texScale = new Vector2(1.0f, 1.0f);
        originOffset = new Vector2(0.0f, 0.0f);
        clockfaceCache = new RegionCache(this);
        hour1Cache = new RegionCache(this);
        batLevelCache = new RegionCache(this);
        weekCache = new RegionCache(this);
        alarmCache = new RegionCache(this);
        tempVector = new Vector2();
        aspectScale = new Vector2();
        offsetMatrix = new ColorVector();
    }

    /**
     * Falls back to LansaVanRenderer.defaultHalfWidth until loadRegions has set clockfaceRegion.
     */
    public static float halfWidth() {
        return clockfaceRegion == null ? LansaVanRenderer.defaultHalfWidth : clockfaceRegion.getWidth() / 2.0f;
    }

    /**
     * Throughout this class, an index that is not above -1 is treated as a missing layer, so
     * seconds exist only if an s1 region was found.
     */
    public static boolean hasSecondDigits() {
        return second1Index > -1;
    }

    // Converts a percentage into a fraction in steps of 0.1 and flags a restart when it changes
    public static void setRoundedScale(float value) {
        // For example, 57 gives round(5.7) = 6, so 0.6, and 54 gives 0.5. restartPending is raised
        // only when the 0.1 step changes, not on every call.
        roundedScale = (float) Math.round(value / 10.0f) / 10.0f;
        if(roundedScale != appliedScale) {
            appliedScale = roundedScale;
            LansaVanRenderer.restartPending = true;
        }
    }

    /**
     * level is the battery charge from 0 to 1, as BatteryReader.read gives it.
     */
    public static void setBatteryState(float level) {
        // For example, level 0.57 becomes 57 and then 0.6, which draw later uses as the width
        // fraction of the battery level bar.
        setRoundedScale(level * 100.0f);
    }

    public interface TouchListener {
        /** x and y are in clock units, as ClockfaceState.handleTouch converts them. */
        void onTouch(float x, float y);
    }

    /** Receives touches on the clock; the default ignores them. */
    public static TouchListener touch = new TouchListener() {
        @Override
        public void onTouch(float x, float y) {
        }
    };

    /**
     * Falls back to LansaVanRenderer.defaultHalfHeight until loadRegions has set clockfaceRegion.
     */
    public static float halfHeight() {
        return clockfaceRegion == null ? LansaVanRenderer.defaultHalfHeight : clockfaceRegion.getHeight() / 2.0f;
    }

    /**
     * Must run before draw can render anything. It binds the uniforms, looks up every region by
     * name, then reads sizes from the clockface, h1, bat_lvl_gen, week and alarm regions.
     */
    public void loadRegions() {
        shader = ShaderManager.getInstance().loadShader("obj_part_ex");
        // Fields assigned through this that are declared static still set the single class-wide
        // value shared by all instances.
        this.positionAttribute = shader.declareAttribute("vec3", "a_Position");
        this.texCoordAttribute = shader.declareAttribute("vec2", "a_Texture");
        this.projectionViewUniform = shader.declareUniform("mat4", "u_ProjectionView");
        this.rotationUniform = shader.declareUniform("float", "u_RotationAngle");
        this.textureOffsetUniform = shader.declareUniform("vec2", "u_TextureOffset");
        this.positionUniform = shader.declareUniform("vec3", "u_Position");
        this.scaleUniform = shader.declareUniform("vec3", "u_Scale");
        this.scaleLocalUniform = shader.declareUniform("vec2", "u_ScaleLocal");
        this.texScaleUniform = shader.declareUniform("vec2", "u_TexScale");
        this.textureDiffuseUniform = shader.declareUniform("sampler2D", "u_TextureDiffuse");
        this.textureMaskUniform = shader.declareUniform("sampler2D", "u_TextureDiffuseMask");
        this.alphaUniform = shader.declareUniform("float", "u_Alpha");
        this.hasMaskUniform = shader.declareUniform("float", "u_HasMask");
        this.invertUniform = shader.declareUniform("float", "u_Invert");
        this.colorUniform = shader.declareUniform("vec3", "u_Color");


        // Each index found here decides in draw whether its layer is drawn. The date digits,
        // minute digits and h2 are the exceptions, drawn without a check.
        this.clockfaceIndex = findRegionIndex("clockface", true);
        this.amPmGenIndex = findRegionIndex("am_pm_gen", true);
        this.amIndex = findRegionIndex("am", true);
        this.pmIndex = findRegionIndex("pm", true);
        this.weekGenIndex = findRegionIndex("week_gen", true);
        this.weekIndex = findRegionIndex("week", true);
        this.batteryIndex = findRegionIndex("battery", true);
        this.batLevelGenIndex = findRegionIndex("bat_lvl_gen", true);
        this.batLevelIndex = findRegionIndex("bat_lvl", true);
        this.alarmIndex = findRegionIndex("alarm", true);

        this.monthDayIndex = findRegionIndex("md", true);

        this.hour1Index = findRegionIndex("h1", true);
        this.hour2Index = findRegionIndex("h2", true);
        this.dateDigit1Index = findRegionIndex("dt1", true);
        this.minute1Index = findRegionIndex("m1", true);
        this.minute2Index = findRegionIndex("m2", true);
        this.dateDigit2Index = findRegionIndex("dt2", true);
        this.second1Index = findRegionIndex("s1", true);
        this.second2Index = findRegionIndex("s2", true);
        this.month1Index = findRegionIndex("mon1", true);
        this.month2Index = findRegionIndex("mon2", true);
        this.dateDelIndex = findRegionIndex("date_del", true);
        this.day1Index = findRegionIndex("day1", true);
        this.day2Index = findRegionIndex("day2", true);


        clockfaceCache.setIndex(clockfaceIndex);
        clockfaceRegion = clockfaceCache.getRegion();
        // For example, a clockface 400 wide and 200 high gives 0.5 and aspectScale (0.5, 1). One
        // 200 wide and 400 high gives 2 and (1, 0.5). A square face gives (1, 1).
        float frameAspect = clockfaceRegion.getHeight() / clockfaceRegion.getWidth();
        aspectScale.set(frameAspect < 1.0f ? frameAspect : 1.0f, frameAspect > 1.0f ? 1.0f / frameAspect : 1.0f);

        hour1Cache.setIndex(hour1Index);
        // The height of this alternate region is the cell step that drawDigit uses for every
        // digit, not only for hours.
        hour1Region = hour1Cache.getAlternate();

        batLevelCache.setIndex(batLevelGenIndex);
        batLevelRegion = batLevelCache.getRegion();

        // The level bar is offset by the bat_lvl_gen draw size times ClockfaceState.scale.
        // setScale later recomputes this offset with the clock's own scale factors.
        offsetMatrix.setTranslation(batLevelRegion.getDrawWidth() * ClockfaceState.scale, batLevelRegion.getDrawHeight() * ClockfaceState.scale, 0.0f);

        // The week layer is optional. weekStepRegion's height is the per-day texture shift, and
        // weekRegion's height is the per-day position shift used in draw.
        if (weekIndex > -1) {
            weekCache.setIndex(weekIndex);
            weekRegion = weekCache.getRegion();
            weekStepRegion = weekCache.getAlternate();
        }

        alarmCache.setIndex(alarmIndex);
        alarmRegion = alarmCache.getRegion();
    }

    /**
     * Draws nothing while the shader is unloaded or the u_ProjectionView location is not above -1.
     * Any exception is logged, and the rest of the frame is skipped.
     */
    public void draw(ContextHolder contextHolder) {
        if (shader == null || this.projectionViewUniform.getLocation() <= -1) {
            return;
        }
        try {
            shader.use();

            // baseTransform, which setOffset moves, is combined with the camera matrix each frame.
            // The result becomes u_Position for every layer.
            this.transform.set(baseTransform);
            this.transform.multiply(contextHolder.getCamera().getCombined(), true);

            scaleUniform.setVec3(scaleVector);

            scaleLocalUniform.setVec2(clockScale);
            texScaleUniform.setVec2(texScale);

            this.projectionViewUniform.setMatrix(contextHolder.projection);
            this.rotationUniform.setFloat(0.0f);
            this.textureOffsetUniform.setVec2(0.0f, 0.0f);

            // The copy is remade every frame, so the battery bar offset applied to tempTransform
            // later does not build up across frames.
            tempTransform.set(this.transform);
            this.positionUniform.setVec3(this.transform);

            // Only the clockface fades with transparency; alpha returns to 1 for every later layer.
            alphaUniform.setFloat(1.0f - ClockfaceState.transparency);

            // invertValue keeps the global inversion, so a layer with its own colour source can
            // turn inversion off and the next layer can restore it.
            invertValue = ClockfaceState.inverted ? 1.0f : 0.0f;
            invertUniform.setFloat(invertValue);

            // Draw static layer
            colorUniform.setVec3(-0.5f, -0.5f, -0.5f);

            drawRegion(clockfaceIndex, shader, textureDiffuseUniform.getLocation(), textureMaskUniform.getLocation(), hasMaskUniform.getLocation());

            alphaUniform.setFloat(1.0f);

            // Week layer generator
            if (weekGenIndex > -1) {
                drawRegion(weekGenIndex, shader, textureDiffuseUniform.getLocation(), textureMaskUniform.getLocation(), hasMaskUniform.getLocation());
            }

            // Week layer
            if (weekIndex > -1) {
                // The week layer takes the week colour and skips inversion when colour source 3 is
                // not 0.
                colorUniform.setVec3(ClockfaceState.weekColor);
                if(ClockfaceState.getColorSource(3) != 0) {
                    invertUniform.setFloat(0.0f);
                }
                int dayOfWeek = TimeProvider.current.weekday;

                float offset = weekStepRegion.getHeight();
                // For example, weekday 3 with a step height of 20 shifts the texture by -60 along
                // x. With a week_gen layer, the drawing also moves left by three weekRegion
                // heights times ClockfaceState.scale.
                textureOffsetUniform.setVec2(-offset * (float)dayOfWeek , 0.0f);
                if (weekGenIndex > -1) {
                    float originOffset = weekRegion.getHeight() * dayOfWeek;
                    this.positionUniform.setVec3(this.transform.getX() - originOffset * ClockfaceState.scale, this.transform.getY(), this.transform.getZ());
                }
                drawRegion(weekIndex, shader, textureDiffuseUniform.getLocation(), textureMaskUniform.getLocation(), hasMaskUniform.getLocation());

                // Offset, position, colour and inversion are reset so that later layers are not
                // shifted or tinted by the week settings.
                textureOffsetUniform.setVec2(0.0f, 0.0f);
                this.positionUniform.setVec3(this.transform);

                // (-0.5, -0.5, -0.5) is the colour that every layer without its own colour is
                // drawn with.
                colorUniform.setVec3(-0.5f, -0.5f, -0.5f);
                invertUniform.setFloat(invertValue);
            }

            // The battery layers are drawn only when ClockfaceState.batteryLevelEnabled is set.
            if (ClockfaceState.batteryLevelEnabled) {

                // Battery layer
                if (batteryIndex > -1) {
                    // The battery body uses the battery colour and skips inversion when colour
                    // source 5 is not 0.
                    colorUniform.setVec3(ClockfaceState.batteryColor);
                    if(ClockfaceState.getColorSource(5) != 0) {
                        invertUniform.setFloat(0.0f);
                    }
                    drawRegion(batteryIndex, shader, textureDiffuseUniform.getLocation(), textureMaskUniform.getLocation(), hasMaskUniform.getLocation());
                }

                // Bat level layer generator
                if (batLevelGenIndex > -1) {
                    // The generator is drawn with the plain colour and global inversion. The
                    // battery colour is then set again for the level bar drawn next.
                    colorUniform.setVec3(-0.5f, -0.5f, -0.5f);
                    invertUniform.setFloat(invertValue);
                    drawRegion(batLevelGenIndex, shader, textureDiffuseUniform.getLocation(), textureMaskUniform.getLocation(), hasMaskUniform.getLocation());

                    colorUniform.setVec3(ClockfaceState.batteryColor);
                    if(ClockfaceState.getColorSource(5) != 0) {
                        invertUniform.setFloat(0.0f);
                    }
                }

                // Bat level layer
                if (batLevelIndex > -1) {
                    // The bar moves by offsetMatrix from the frame position. Its local x scale and
                    // texture x scale are both multiplied by appliedScale, so 0.6 shows 60% of the
                    // bar's width.
                    tempTransform.multiply(this.offsetMatrix, false);
                    this.positionUniform.setVec3(tempTransform);
                    scaleLocalUniform.setVec2(clockScale.getX() * appliedScale, clockScale.getY());
                    this.texScaleUniform.setVec2(appliedScale, 1.0f);
                    drawRegion(batLevelIndex, shader, textureDiffuseUniform.getLocation(), textureMaskUniform.getLocation(), hasMaskUniform.getLocation());
                    // Position, scales, colour and inversion are put back so that the alarm and
                    // digit layers are drawn unscaled and uncoloured.
                    this.positionUniform.setVec3(transform);
                    scaleLocalUniform.setVec2(clockScale);
                    texScaleUniform.setVec2(texScale);
                    colorUniform.setVec3(-0.5f, -0.5f, -0.5f);
                    invertUniform.setFloat(invertValue);
                }
            }

            // Alarm layer
            if (ClockfaceState.alarmEnabled && alarmIndex > -1) {
                // The alarm layer needs both ClockfaceState.alarmEnabled and an alarm region, and
                // it skips inversion when colour source 4 is not 0.
                colorUniform.setVec3(ClockfaceState.alarmColor);
                if(ClockfaceState.getColorSource(4) != 0) {
                    invertUniform.setFloat(0.0f);
                }
                drawRegion(alarmIndex, shader, textureDiffuseUniform.getLocation(), textureMaskUniform.getLocation(), hasMaskUniform.getLocation());
                colorUniform.setVec3(-0.5f, -0.5f, -0.5f);
                invertUniform.setFloat(invertValue);
            }
            // AM PM layer generator
            if (amPmGenIndex > -1) {
                drawRegion(amPmGenIndex, shader, textureDiffuseUniform.getLocation(), textureMaskUniform.getLocation(), hasMaskUniform.getLocation());
            }

            // From here on, the AM/PM marks, hours, minutes and seconds share the digits colour,
            // with inversion off when colour source 1 is not 0.
            colorUniform.setVec3(ClockfaceState.digitsColor);
            if(ClockfaceState.getColorSource(1) != 0) {
                invertUniform.setFloat(0.0f);
            }
            // AM PM layer
            int hour = TimeProvider.current.hour;
            // In 12-hour mode, hour 0 shows AM and becomes 12, hour 13 shows PM and becomes 1, and
            // hour 12 shows PM, drops to 0 and becomes 12. In 24-hour mode the hour stays 0 to 23.
            if (ClockfaceState.time12Hours){
                if (hour < 12) {
                    if (amIndex > -1) {
                        drawRegion(amIndex, shader, textureDiffuseUniform.getLocation(), textureMaskUniform.getLocation(), hasMaskUniform.getLocation());
                    }
                } else {
                    hour = hour - 12;
                    if (pmIndex > -1) {
                        drawRegion(pmIndex, shader, textureDiffuseUniform.getLocation(), textureMaskUniform.getLocation(), hasMaskUniform.getLocation());
                    }
                }
                if (hour == 0) {
                    hour = 12;
                }
            }

            // Hour
            if (hour > 9) {
                drawDigit(hour1Index, hour / 10);
            }
            drawDigit(hour2Index, hour % 10);

            // Minute
            int minute = TimeProvider.current.minute;
            drawDigit(minute1Index, minute / 10);
            drawDigit(minute2Index, minute % 10);

            // Seconds appear only when ClockfaceState.secondsArrow is not 0 and isReloadNeeded()
            // returns true. The same flag also gates the dt2 layer below.
            showSeconds = (ClockfaceState.secondsArrow != 0 && ClockfaceState.isReloadNeeded());
            // Second
            if (showSeconds) {
                int second = TimeProvider.current.second;
                if (second1Index > -1) {
                    drawDigit(second1Index, second / 10);
                    drawDigit(second2Index, second % 10);
                }
            }

            // Clears the shift left by the last drawDigit call, so the dt1 and dt2 layers are
            // drawn unshifted.
            this.textureOffsetUniform.setVec2(0.0f, 0.0f);
            if(dateDigit1Index > -1) {
                drawRegion(dateDigit1Index, shader, textureDiffuseUniform.getLocation(), textureMaskUniform.getLocation(), hasMaskUniform.getLocation());
            }
            if(showSeconds && dateDigit2Index > -1) {
                drawRegion(dateDigit2Index, shader, textureDiffuseUniform.getLocation(), textureMaskUniform.getLocation(), hasMaskUniform.getLocation());
            }
            // Month and day digits use the date colour, and skip inversion when colour source 2 is
            // not 0.
            colorUniform.setVec3(ClockfaceState.dateColor);
            if(ClockfaceState.getColorSource(2) != 0) {
                invertUniform.setFloat(0.0f);
            } else {
                invertUniform.setFloat(invertValue);
            }
            // Month and day digits need dateEnabled and a month1 region; the other digit regions
            // are drawn without their own checks.
            if(ClockfaceState.dateEnabled && month1Index > -1) {
                int month = TimeProvider.current.month;
                // For example, month 7 draws the digits 0 and 7, and day 25 draws 2 and 5.
                drawDigit(month1Index, month / 10);
                drawDigit(month2Index, month % 10);

                int day = TimeProvider.current.day;
                drawDigit(day1Index, day / 10);
                drawDigit(day2Index, day % 10);
            }

            if(ClockfaceState.dateEnabled) {
                // Clears the shift left by the last day digit, so the md and date_del layers are
                // drawn unshifted.
                this.textureOffsetUniform.setVec2(0.0f, 0.0f);
                // Date layers
                if (monthDayIndex > -1) {
                    drawRegion(monthDayIndex, shader, textureDiffuseUniform.getLocation(), textureMaskUniform.getLocation(), hasMaskUniform.getLocation());
                }
                if (dateDelIndex > -1) {
                    drawRegion(dateDelIndex, shader, textureDiffuseUniform.getLocation(), textureMaskUniform.getLocation(), hasMaskUniform.getLocation());
                }
            }
        } catch (Exception e) {
            // Only the message is logged here. The stack trace goes to standard error.
            AppLog.error("Error rendering skin: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * For example, value 7 with a cell height of 32 gives an offset of -224. The offset stays set
     * after this returns, and draw clears it before layers that need no shift.
     */
    public void drawDigit(int index, int value) {
        textureOffsetUniform.setVec2(-value * hour1Region.getHeight(), 0.0f);

        drawRegion(index, shader, textureDiffuseUniform.getLocation(), textureMaskUniform.getLocation(), hasMaskUniform.getLocation());
    }

    /**
     * Before loadRegions has set batLevelRegion, only the scale is stored, and loadRegions then
     * computes the offset from ClockfaceState.scale instead.
     */
    public void setScale(float scaleX, float scaleY) {
        clockScale.set(scaleX, scaleY);
        if (batLevelRegion != null) {
            offsetMatrix.setTranslation(batLevelRegion.getDrawWidth() * scaleX, batLevelRegion.getDrawHeight() * scaleY, 0.0f);
        }
    }

    /**
     * draw copies baseTransform into transform at the start of each frame, so the new offset shows
     * from the next draw.
     */
    public void setOffset(float offsetX, float offsetY) {
        baseTransform.setTranslation(offsetX, offsetY);
    }
}
