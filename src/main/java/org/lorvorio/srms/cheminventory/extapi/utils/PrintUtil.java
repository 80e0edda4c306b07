/*
 * Turns a label template and a JSON object of values into one printable label per entry of its
 * codes array. For each code it renders every template unit onto a bitmap of the template's pixel
 * size. It then wraps that bitmap in one graphic block on a label sized in millimetres.
 */
package org.lorvorio.srms.cheminventory.extapi.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;

import cn.com.ixvodor.extapi.model.Block;
import cn.com.ixvodor.extapi.model.GraphicBlock;
import cn.com.ixvodor.extapi.model.Label;
import cn.com.ixvodor.extapi.universal.WwCommon;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gardevex.baselibrary.utils.MathUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.lorvorio.srms.cheminventory.extapi.template.LabelTemplate;
import org.lorvorio.srms.cheminventory.extapi.template.LabelUnit;
import org.lorvorio.srms.cheminventory.extapi.template.TemplateDrawHelper;

public class PrintUtil {

    /**
     * Pixel to millimetre ratio: 391 px across maps to 48 mm, so a 200 px wide template becomes
     * 200 × 48 / 391 ≈ 24.6 mm.
     */
    public static final int MAX_WidthMM = 48;   //mm
    public static final int MAX_WidthPX = 391;  //px

    private static final SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    /**
     * 生成打印数据
     *
     * @param labelTemplate 模版数据
     * @param context       上下文
     * @return 打印的数据
     */
    public static List<Label> initLabels(LabelTemplate labelTemplate, Context context, JSONObject json) {
        List<Label> labels = new ArrayList<>();
        JSONArray jsonArray = json.getJSONArray("codes");
        for (int i = 0; i < jsonArray.size(); i++) {
            String code = jsonArray.getString(i);
            //设置后台模板需要数据
            json.put("qr", "http://inventory.example/" + code);
            json.put("code", code);
            Label label = new Label();

            // 像素转毫米：MAX_WidthMM / MAX_WidthPX
            label.labelWidth = labelTemplate.getWidth() * ((float) MAX_WidthMM / MAX_WidthPX);
            label.labelHeight = labelTemplate.getHeight() * ((float) MAX_WidthMM / MAX_WidthPX);
            // Each label gets a fresh random 12-letter rfid value; the preview name records the
            // template size, for example (391-200).png.
            label.rfid = MathUtil.getRandLetter(12);
            label.previewGraphicName = String.format("(%s-%s).png",
                    labelTemplate.getWidth() + "", labelTemplate.getHeight() + "");
            label.cutOption = WwCommon.CutOption.Option3;

            Bitmap bitmap = Bitmap.createBitmap(labelTemplate.getWidth(),
                    labelTemplate.getHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

            TemplateDrawHelper helper = new TemplateDrawHelper();
            for (LabelUnit labelUnit : labelTemplate.getLabelUnits()) {
                // A unit whose form key is missing or null draws an empty string. Date values use
                // SDF, and anything else uses String.valueOf.
                Object obj = json.get(labelUnit.getFormKey());
                // 把日期格式调整好
                String value = "";
                if (obj != null) {
                    if (obj instanceof Date) {
                        value = SDF.format(obj);
                    } else {
                        value = String.valueOf(obj);
                    }
                }
                value.replaceAll("-", "");

                // setFormValue writes into the template's own units, so afterwards they keep the
                // last label's values. Units are drawn in list order, later ones over earlier
                // ones.
                labelUnit.setFormValue(value);
                helper.setLabelUnit(labelUnit);
                helper.draw(canvas);
            }

            GraphicBlock block = new GraphicBlock(context);
            // The whole rendered bitmap becomes one graphic block placed at 1,1 with the label's
            // millimetre size.
            block.x = 1;
            block.y = 1;
            block.width = label.labelWidth;
            block.height = label.labelHeight;
            block.graphic = bitmap;

            label.blocks = new Block[]{block};

            labels.add(label);
        }
        return labels;
    }
}
