/*
 * Turns the add-car form into an editor for an existing garage entry. initData replaces the
 * parent's setup: it fetches the entry by id and fills the form fields. onSaveClick sends the form
 * values plus that id to the update endpoint. On success, submitSuccess returns RESULT_OK and
 * closes the screen.
 */
package cn.com.dordevel.choosecar;

import cn.com.dordevel.GlobalVariable;
import cn.com.dordevel.beans.BaseJsonBean;
import cn.com.dordevel.beans.GarageShowBean;
import cn.com.dordevel.util.http.GsonRequest;
import cn.com.dordevel.util.volley.Response;

import java.util.HashMap;
import java.util.Map;

/**
 * 编辑爱车：载入车库中的车（new_garage_id），修改车牌、上牌时间、行驶里程，
 * 保存后以 RESULT_OK 返回。garage_source 为 1 时爱车信息不完整，须填写完整才能保存
 */
public class ModifyCarActivity extends AddCarActivity {

	private String newGarageId;
	private int garageSource;

	@Override
	protected void initData() {
		newGarageId = getIntent().getStringExtra(KEY_NEW_GARAGE_ID);
		garageSource = getIntent().getIntExtra("garage_source", 0);
		// garage_source defaults to 0 when the extra is missing; only 1 switches the title and the
		// completeness check.
		setTitle(garageSource == 1 ? "完善爱车信息" : "编辑爱车");

		showLoadingView(true);
		Map<String, String> params = new HashMap<String, String>();
		params.put(KEY_NEW_GARAGE_ID, newGarageId);
		// method 1 is POST
		GsonRequest<GarageShowBean> gsonRequest = new GsonRequest<GarageShowBean>(this, 1,
				((GlobalVariable) getApplication()).getGarageShowAPI(), GarageShowBean.class,
				new Response.Listener<GarageShowBean>() {
					@Override
					public void onResponse(GarageShowBean bean) {
						dismissLoadingView();
						// The loading view is hidden before the fields are filled.
						assignView(bean.getData());
					}
				}, new LoadingErrorListener(this), params);
		gsonRequest.setTag(TAG);
		requestQueue.add(gsonRequest);
	}

	private void assignView(GarageShowBean.GarageShowDataBean data) {
		showCar(data.getSeries().getPic(), data.getSeries().getName() + " " + data.getModel().getName());
		abbreviationText.setText(data.getAbbreviation());
		// getLicense 拼接 letter 与 license，letter 为空时车牌未填
		licenseEdit.setText(data.getLetter() == null ? "" : data.getLicense());
		monthText.setText(data.getMonth());
		distanceEdit.setText(data.getDistance());
	}

	@Override
	protected void onSaveClick() {
		Map<String, String> params = getFormParams();
		// containsValue("") rejects the save if any form value is an empty string, but only when
		// garageSource is 1; other sources may save partial data.
		if (garageSource == 1 && params.containsValue("")) {
			messageDialog.showDialogMessage("请填写完整后提交");
			return;
		}
		// The id is added after the check, so it never counts as a form field.
		params.put(KEY_NEW_GARAGE_ID, newGarageId);
		executeSubmit(((GlobalVariable) getApplication()).getGarageUpdateAPI(), params, BaseJsonBean.class);
	}

	@Override
	protected void submitSuccess(BaseJsonBean bean) {
		setResult(RESULT_OK);
		finish();
	}
}
