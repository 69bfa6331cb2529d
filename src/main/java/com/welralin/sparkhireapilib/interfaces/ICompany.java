/*
 * Company callbacks: a single CompanyModel, a list of them, a failure carrying a model, or no
 * result.
 */
package com.welralin.sparkhireapilib.interfaces;

import com.welralin.sparkhireapilib.models.company.CompanyModel;

import java.util.ArrayList;

public interface ICompany
{
	void getCompaniesCompleteModel(CompanyModel json);
	void getCompaniesCompleteArrayList(ArrayList<CompanyModel> arrayList);
	void getCompaniesFailed(CompanyModel json);
	void getCompaniesNull();
}
