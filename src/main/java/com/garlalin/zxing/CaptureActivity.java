/*
 * Gets a code's text either by decoding a picture the user picks or by passing on a manual entry.
 * init only labels the screen by scan_type and wires two buttons to SelectPicActivity and
 * BarcodeInputActivity. onActivityResult takes their answers and runs picture paths through decode
 * with ZXing's MultiFormatReader. It finishes with RESULT_OK only when there is a text to hand
 * back.
 */
package com.garlalin.zxing;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.activity.BarcodeInputActivity;
import com.garlalin.activity.SelectPicActivity;
import com.garlalin.tool.ImageUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

/**
 * 扫码：识别一张含二维码/条形码的图片（从相册或拍照取得），或转到手动输入。
 * 结果以 RESULT_OK 交回：SCAN_RESULT 为码的文字，SCAN_RESULT_FORMAT 为码制（如 QR_CODE）；
 * 手动输入时原样转交 BarcodeInputActivity 的结果（格式 "input"，带 device_class_id）。
 * 调用方以 scan_type 区分 "device"（设备）与 "weixing"（医生二维码），设备扫码带 device_class_id。
 */
public class CaptureActivity extends BaseActivity {

	private static final int SELECT_PIC = 1;
	private static final int INPUT_CODE = 2;

	/**
	 * Read once from the launching intent and forwarded to the manual-entry screen.
	 */
	private int device_class_id;

	@Override
	protected void setCurrentContentView() {
		setContentView(R.layout.capture_layout);
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		String scan_type = getIntent().getStringExtra("scan_type");
		// 0 when the caller sends none.
		device_class_id = getIntent().getIntExtra("device_class_id", 0);
		TextView capture_tip = (TextView) findViewById(R.id.capture_tip);
		// Any other scan_type, null included, gets the doctor wording.
		if ("device".equals(scan_type)) {
			setTitleText("扫描设备二维码");
			capture_tip.setText("请选择设备二维码的照片，或手动输入设备序列号");
		} else {
			setTitleText("扫描医生二维码");
			capture_tip.setText("请选择医生二维码的照片，或手动输入医生的注册码");
		}
		setTitleLeftBtn(R.string.back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button pick_code_image = (Button) findViewById(R.id.pick_code_image);
		pick_code_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(getCurrentActivity(), SelectPicActivity.class), SELECT_PIC);
			}
		});
		Button input_code = (Button) findViewById(R.id.input_code);
		input_code.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getCurrentActivity(), BarcodeInputActivity.class);
				intent.putExtra("device_class_id", device_class_id);
				startActivityForResult(intent, INPUT_CODE);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or empty answers are ignored and the screen stays open, so the user can try
		// again.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		if (requestCode == SELECT_PIC) {
			Result result = decode(data.getStringExtra("photo_path"));
			// An unreadable picture or one without a code gives a toast and no result, and the
			// screen stays open.
			if (result == null) {
				Toast.makeText(this, "未识别到二维码，请重新选择", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent();
			intent.putExtra("SCAN_RESULT", result.getText());
			intent.putExtra("SCAN_RESULT_FORMAT", result.getBarcodeFormat().toString());
			setResult(RESULT_OK, intent);
			finish();
		} else if (requestCode == INPUT_CODE) {
			// The entry screen's own intent goes back unchanged.
			setResult(RESULT_OK, data);
			finish();
		}
	}

	/** 识别图片中的码，识别不出或读不了图片时返回 null */
	private Result decode(String path) {
		if (path == null) {
			return null;
		}
		Bitmap bitmap = ImageUtil.getSmallBitmap(path);
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// One ARGB int per pixel, row by row with stride width, the layout RGBLuminanceSource
		// reads.
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// TRY_HARDER trades speed for a more thorough search of a single still picture; the
		// character set tells the reader how to turn byte content into text.
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		try {
			// HybridBinarizer turns luminance into black and white. MultiFormatReader tries each
			// supported format and throws a ReaderException when none is found or the code fails
			// to decode; that exception becomes null here.
			return new MultiFormatReader().decode(
					new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints);
		} catch (ReaderException e) {
			return null;
		}
	}
}
