/*
 * Lets the user choose no invoice, a personal invoice or a company invoice with a company name,
 * and hands the choice back to the caller. check_postion (1 none, 2 personal, 3 company) and
 * invoiceInfos are the shared state: initView derives the position from the incoming InvoiceInfo,
 * setChecked shows it, onCheckedChanged keeps both in step with the three radio buttons, and the
 * save button validates through checkInput before returning. A RESULT_OK result carries an info
 * extra only when an invoice was chosen.
 */
package com.garlalin.activity.mall;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.bean.InvoiceInfo;

public class InvoiceActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener{
    private RadioButton pay_check_1;
    private RadioButton pay_check_2;
    private RadioButton pay_check_3;
    private LinearLayout company_name_layout;
    private EditText company_name;
    private int check_postion = 1;
    /**
     * Null stands for no invoice; otherwise it carries the payee and, for a company, the name as
     * inv_content.
     */
    InvoiceInfo invoiceInfos;
    @Override
    protected void setCurrentContentView() {
        setContentView(R.layout.invoice_list_layout);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        invoiceInfos = (InvoiceInfo) getIntent().getParcelableExtra("info");
        setTitleText(R.string.invoice_info);
        setTitleLeftBtn(R.string.back,new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        setTitleBtnRight(R.string.save,new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                if (checkInput()){
                    // Position 1 leaves invoiceInfos null, so choosing no invoice comes back as
                    // RESULT_OK without an info extra.
                    if (invoiceInfos != null){
                        intent.putExtra("info",invoiceInfos);
                    }
                    setResult(RESULT_OK,intent);
                    finish();
                }
            }
        });
        initView();
    }

    private void initView(){
        company_name = (EditText)findViewById(R.id.company_name);
        company_name_layout = (LinearLayout)findViewById(R.id.company_name_layout);
        pay_check_1 = (RadioButton)findViewById(R.id.shipping_check_1);
        pay_check_2 = (RadioButton)findViewById(R.id.shipping_check_2);
        pay_check_3 = (RadioButton)findViewById(R.id.shipping_check_3);
        pay_check_1.setOnCheckedChangeListener(this);
        pay_check_2.setOnCheckedChangeListener(this);
        pay_check_3.setOnCheckedChangeListener(this);
        // A missing info or a blank payee means no invoice, and a payee equal to neither string
        // resource also stays at the default 1.
        if (invoiceInfos == null || invoiceInfos.getInv_payee().trim().equals("")){
            //不开发票
            check_postion = 1;
        }else {
            if (invoiceInfos.getInv_payee().equals(getResources().getString(R.string.personal_invoice))){
                //个人
                check_postion = 2;
            }else if (invoiceInfos.getInv_payee().equals(getResources().getString(R.string.company_invoice))){
                //公司
                check_postion = 3;
            }
        }
        setChecked();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // isChecked is not read, so this runs for unchecking as well as checking. Example: at
        // position 2 the user taps button 3; setCheckedFalse unchecks button 2, which re-enters
        // here for button 2 and briefly rebuilds a personal InvoiceInfo; after that returns, the
        // button 3 case sets position 3 and a company InvoiceInfo, so the outer call's assignments
        // win.
        switch(buttonView.getId()) {
            case R.id.shipping_check_1:
                if (check_postion != 1){
                    setCheckedFalse();
                }
                //不开发票
                check_postion =1;
                invoiceInfos = null;
                break;
            case R.id.shipping_check_2:
                if (check_postion != 2){
                    setCheckedFalse();
                }
                //个人
                check_postion =2;
                // Each selection builds a fresh InvoiceInfo holding only the payee; checkInput
                // adds the company name on save.
                invoiceInfos = new InvoiceInfo();
                invoiceInfos.setInv_payee(getResources().getString(R.string.personal_invoice));
                break;
            case R.id.shipping_check_3:
                if(check_postion != 3){
                    setCheckedFalse();
                }
                //公司
                check_postion =3;
                invoiceInfos = new InvoiceInfo();
                invoiceInfos.setInv_payee(getResources().getString(R.string.company_invoice));
                company_name_layout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

    }
    /**
     * Unchecks the button of the position being left and, when leaving the company option, hides
     * the name field.
     */
    private void setCheckedFalse(){
        if (check_postion == 1){
            pay_check_1.setChecked(false);
        }else if (check_postion == 2){
            pay_check_2.setChecked(false);
        }else if (check_postion == 3) {
            pay_check_3.setChecked(false);
            company_name_layout.setVisibility(View.GONE);
        }
    }
    /**
     * Only the company option needs input: a blank trimmed name shows a toast and blocks saving,
     * while a valid one is stored as inv_content.
     */
    private boolean checkInput(){
        boolean isPass = false;
        if (check_postion == 3) {
            if (company_name.getText() != null && company_name.getText().toString().trim() != null) {
                String inv_content = company_name.getText().toString().trim();
                if (inv_content.trim().equals("")) {
                    Toast.makeText(this, "单位名称不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    invoiceInfos.setInv_content(inv_content);
                    isPass = true;
                }
            }else {
                Toast.makeText(this, "单位名称不能为空", Toast.LENGTH_SHORT).show();
            }
        }else {
            isPass = true;
        }
        return isPass;
    }
    private void setChecked(){
        if (check_postion == 1){
            pay_check_1.setChecked(true);
            company_name_layout.setVisibility(View.GONE);
        }else  if (check_postion == 2) {
            pay_check_2.setChecked(true);
            company_name_layout.setVisibility(View.GONE);
        }else  if (check_postion == 3) {
            // The saved name is read into the field before the button is checked, because that
            // check fires onCheckedChanged, which replaces invoiceInfos with a payee-only object.
            // Position 3 also requires a non-null inv_content. setSelection puts the cursor at the
            // end of the name.
            company_name.setText(invoiceInfos.getInv_content());
            company_name.setSelection(invoiceInfos.getInv_content().length());
            company_name_layout.setVisibility(View.VISIBLE);
            pay_check_3.setChecked(true);
        }
    }
}
