/*
 * Turns a fee response string into a FeeInfo. Null input gives null; otherwise the return code is
 * always stored, and the fee fields are filled from a nested "feeInfo" object only when that code
 * equals 200.
 */
package cn.com.lanrator.parser;

import cn.com.lanrator.vo.FeeInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class FeeParser extends BaseParser<FeeInfo> {

	@Override
	public FeeInfo parseJSON(String jsonStr) throws JSONException {
		FeeInfo fee;
		if(jsonStr != null){
			fee = new FeeInfo();
			JSONObject jsonObj = new JSONObject(jsonStr);
			// getInt throws JSONException if "return" is missing or not numeric, so a response
			// without a code fails instead of producing a FeeInfo.
			int returnCode = jsonObj.getInt("return");
			fee.returnCode = returnCode;
			if (returnCode == 200){
				JSONObject feeObj = jsonObj.getJSONObject("feeInfo");
				fee.userId = feeObj.getInt("userId");
				// Decimal amounts are read as double and narrowed to float.
				fee.userBalance = (float)feeObj.getDouble("userBalance");
				fee.currentFee = (float)feeObj.getDouble("currentFee");
				fee.price = (float)feeObj.getDouble("price");
				fee.priceUnit = feeObj.getString("priceUnit");
				fee.afterFeeBalance = (float)feeObj.getDouble("afterFeeBalance");
			}
		
		}
		else
		 fee = null;
			return fee;
	}

}
