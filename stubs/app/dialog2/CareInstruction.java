// Stand-in for the Facebook SDK's setter interface of its Bundle/JSON converter
// (BundleJSONConverter.Setter), which the first commit's JsonBundleConverter names
// CareInstruction: what the converter registers per value class.
package app.dialog2;

public interface CareInstruction {
}
